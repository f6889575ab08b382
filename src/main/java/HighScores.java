import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The best time per police car, kept as one record in the phone's record store so that it
 * survives a restart. add writes the record; load reads it into name and bestTime, refresh into
 * lastName and topScore.
 */
public class HighScores
{
	public String name, lastName;
	public int bestTime, topScore;

	public int count()
	{
		int records = 0;

		try
		{
			RecordStore store = RecordStore.openRecordStore("scores", true);
			records = store.getNumRecords();
			store.closeRecordStore();
		}

		catch(Exception e) {}

		return records;
	}

	public void add(String name, int time, int level, int rank)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(name);
			out.writeInt(time);
			out.writeInt(level);
			out.writeInt(rank);
			byte[] record = bytes.toByteArray();

			RecordStore store = RecordStore.openRecordStore("scores", true);

			// The first record added has the id 1, and it is written over from then on.
			if(store.getNumRecords() == 0)
				store.addRecord(record, 0, record.length);

			else
				store.setRecord(1, record, 0, record.length);

			store.closeRecordStore();
		}

		catch(Exception e) {}
	}

	public void load()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("scores", true);
			byte[] record = store.getRecord(1);
			store.closeRecordStore();

			DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
			name = in.readUTF();
			bestTime = in.readInt();
		}

		catch(Exception e) {}
	}

	public void refresh()
	{
		load();
		lastName = name;
		topScore = bestTime;
	}
}
