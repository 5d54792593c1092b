/*
 * Keeps the best score in a record store named after the app, with each record holding the score
 * as UTF-encoded decimal text. updateScore compares the new score with the stored values; when it
 * beats one, it deletes the whole store and has writeScore create it again with a single record.
 * readLastScore returns the value of the last record enumerated, or "0" when there are none.
 * updateScore and writeScore share the static rs, and each open is matched by a close.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Provides static methods for reading and writing the highest score to the
 * RecordStore.
 */
public final class ScoreStore
{
    /**
     * Holds the RecordStore.
     */
    private static RecordStore rs = null;

    /**
     * Update the score by overwriting the stored score with the new one,
     * if the new one is higher.
     *
     * @param score
     *            The highest score for this user.
     */
    public static final void updateScore( int score )
    {
        // A store with 0 records has nothing to compare against, so the score is written straight
        // away.
        int sizeReceived = 0;
        try
        {
            rs = RecordStore.openRecordStore( Strings.appName, true );
            sizeReceived = rs.getNumRecords();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        // If there aren't any scores, write the first one.
        if ( sizeReceived == 0 )
        {
            // writeScore opens the same store again; MIDP returns the instance that is already
            // open and counts opens, so the close in writeScore and the close at the end of this
            // method balance the two opens.
            writeScore( score );
        }
        else
        {
            RecordEnumeration enumeration = null;

            try
            {
                // With no filter or comparator, the implementation chooses the order of the
                // records; passing true keeps the enumeration in step with changes to the store.
                enumeration = rs.enumerateRecords( null, null, true );
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }

            while ( enumeration.hasNextElement() )
            {
                byte[] byteArray = null;
                String output = null;

                try
                {
                    byteArray = enumeration.nextRecord();
                    ByteArrayInputStream bis = new ByteArrayInputStream(
                            byteArray );
                    DataInputStream dis = new DataInputStream( bis );
                    output = dis.readUTF();
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }

                // Records hold the decimal text written by writeScore, so parseInt gets the number
                // back.
                int current = Integer.parseInt( output );

                // Example: with 120 stored and a new score of 150, 120 < 150 holds, so the store
                // is replaced by one record holding 150; a new score of 100 leaves the store as it
                // is.
                if ( current < score )
                {
                    try
                    {
                        // The store has to be closed before deleteRecordStore, which refuses to
                        // delete a store that is still open.
                        rs.closeRecordStore();
                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        RecordStore.deleteRecordStore( Strings.appName );
                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace();
                    }
                    writeScore( score );
                    // Returns at once because the store is gone; the close below is only for the
                    // path where nothing was replaced.
                    return;
                }
            }
        }

        try
        {
            rs.closeRecordStore();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes the value of score to the RecordStore.
     *
     * @param score
     *            The score to write.
     */
    public static final void writeScore( int score )
    {
        try
        {
            rs = RecordStore.openRecordStore( Strings.appName, true );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream( baos );

        try
        {
            // A score of 150 is stored as the UTF text "150", which is the form both readers
            // parse.
            dos.writeUTF( String.valueOf( score ) );
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }

        byte[] array = baos.toByteArray();

        try
        {
            // addRecord adds a new record and does not replace existing ones, which is why
            // updateScore deletes the store first.
            rs.addRecord( array, 0, array.length );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        try
        {
            rs.closeRecordStore();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the last highest score from the {@link RecordStore}.
     *
     * @return The highest score, as a {@link String}.
     */
    public static final String readLastScore()
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore( Strings.appName, true );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        RecordEnumeration re = null;

        try
        {
            re = rs.enumerateRecords( null, null, true );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        String s = null;
        // Each record overwrites s, so the result is the value of the last record visited, and "0"
        // is returned if the store is empty.
        while ( re.hasNextElement() )
        {
            byte[] bytes = null;
            String value = null;

            try
            {
                bytes = re.nextRecord();
                ByteArrayInputStream bis = new ByteArrayInputStream( bytes );
                DataInputStream dis = new DataInputStream( bis );
                value = dis.readUTF();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
            s = value;
        }

        try
        {
            rs.closeRecordStore();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        if ( s == null )
        {
            return String.valueOf( 0 );
        }
        else
        {
            return s;
        }
    }
}
