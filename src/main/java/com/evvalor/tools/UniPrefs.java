/*
 * Stores a whole List in an app-private file with Java serialization and reads it back. saveArray
 * writes the list as one object, replacing any earlier contents, and returns true on success.
 * loadArray reads that object back and returns it only when it is non-empty and its first element
 * is an instance of the class given to the constructor. Both methods log their failures and return
 * false or null instead of throwing, and both close their streams in finally blocks.
 */
package com.evvalor.tools;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Universal Class for any Array of data to store like Preferences
 * (it uses java serialization, so Class of each array object must implements Serializable)
 */
public class UniPrefs<T> {
	private final String TAG = "+++";
	
	private final Context mContext;
	/**
	 * Class that the first loaded element must be an instance of; saveArray does not check against
	 * it.
	 */
	private final Class<?> elementClass;
	
	public UniPrefs(Context context, Class<?> elementClass) {
		this.mContext = context;
		this.elementClass = elementClass;
	}
	
	public synchronized boolean saveArray(List<T> dataList, final String fileName) {
		FileOutputStream fos = null;
		ObjectOutputStream os = null;
		try {
			Log.d(TAG, "serialized filename to write: " + fileName);
			// MODE_PRIVATE creates the file in the app's private storage or truncates an existing
			// one, so each save replaces the previous list rather than appending to it.
			fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fos);
			os.writeObject(dataList);
			Log.d(TAG, "wrote serialized filename : " + fileName);
			// The return takes effect after the finally block has closed the streams; a failure
			// while closing is only logged, and the result stays true.
			return true;
		} catch (FileNotFoundException e) {
			Log.e(TAG, "File not found: " + fileName, e);
		} catch (InvalidClassException e) {
			Log.e(TAG, "Serializing class is wrong: " + fileName, e);
		} catch (NotSerializableException e) {
			Log.e(TAG, "Cache file cannot be serialized:" + fileName, e);
		} catch (IOException e2) {
			Log.e(TAG, "Can't open file: " + fileName, e2);
		} finally {
			// Closing the object stream first flushes its buffered bytes into the file stream
			// beneath it.
			try {
				if(os != null) {
					os.close();
				}
				if(fos != null) {
					fos.close();
				}
			} catch(IOException e3) {
				Log.e(TAG, "Can't close file: " + fileName, e3);
			}
		}
		return false;
	}

	
	@SuppressWarnings("unchecked")
	public List<T> loadArray(final String fileName) {
		FileInputStream fis = null;
		ObjectInputStream is = null;
		List<T> storedLists = null;
		try {
			Log.d(TAG, "serialized filename to read: " + fileName);
			fis = mContext.openFileInput(fileName);
			is = new ObjectInputStream(fis);
			// The cast is unchecked, because readObject yields whatever object was stored, so a
			// wrong element type shows up only through the instance check below.
			storedLists = (List<T>) is.readObject();
			Log.d(TAG, "read serialized filename : " + fileName);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "File not found: " + fileName, e);
		} catch (Exception e) {
			// Any other failure, such as a corrupt stream or an unknown class during
			// deserialization, leaves storedLists null.
			Log.e(TAG, "Exception reading file: " + fileName, e);
		} finally {
			try {
				if(is != null) {
					is.close();
				}
				if(fis != null) {
					fis.close();
				}
			} catch(IOException e3) {
				Log.e(TAG, "Can't close file: " + fileName, e3);
			}
		}
		// Only the first element is checked: it must be an elementClass or one of its subclasses.
		if(storedLists !=null && !storedLists.isEmpty()) {
			try {
				T el = storedLists.get(0);
				if(!elementClass.isInstance(el)) {
					Log.e(TAG, "Element Class is invalid! " + fileName);
					return null;
				}
				else {
					return storedLists;
				}
			}
			catch(Exception e) {
				Log.e(TAG, "Other Exception: " + fileName, e);
			}
		}
		// Reached when reading failed, when the list is empty or when the check threw, so an empty
		// stored list also comes back as null.
		return null;
	}

}
