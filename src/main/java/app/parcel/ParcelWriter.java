/*
 * Writes keyed records into a Parcel and seeks through them for a given key. Each record is an int
 * size, an int key id and then the payload. The size counts its own 8-byte header and is patched
 * in afterwards. writeKey closes the previous record and opens a new one. seekToKey walks the
 * records from dataPosition, stopping at endPosition, and gives up early once it passes the key.
 * createChild makes a nested writer with its own window and offsets. The child shares the three
 * lookup maps and adds two spaces of indentation to the prefix.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import collection.CacheMap;
import app.ui.ViewUtils;

public final class ParcelWriter extends BrowserItem {
	/**
	 * Key of the record still open for size patching; -1 means no record is open.
	 */
	public int currentKey;
	/**
	 * Id of the last record header read by seekToKey; starts at -1.
	 */
	public int currentId;
	public final Parcel parcel;
	public final int startPosition;
	public final int endPosition;
	/**
	 * Read cursor at the start of the next unread record, advanced by each record's size.
	 */
	public int dataPosition;
	public final String prefix;
	/**
	 * Maps each written key to the parcel position of its size slot, for backpatching.
	 */
	public final SparseIntArray offsets;

	public ParcelWriter(Parcel parcel) {
		// Covers the parcel from its current position to its data size, with an empty prefix and
		// fresh maps.
		this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new CacheMap(), new CacheMap(), new CacheMap());
	}

	@Override
	public final ParcelWriter createChild() {
		Parcel parcel = this.parcel;
		int dataPosition = parcel.dataPosition();
		int i = this.dataPosition;
		// If nothing has been read yet, the child's window runs to this writer's end; otherwise it
		// stops at the next unread record.
		if (i == this.startPosition) {
			i = this.endPosition;
		}
		return new ParcelWriter(parcel, dataPosition, i, ViewUtils.appendTwoStrings(new StringBuilder(), this.prefix, "  "), this.presets, this.idToTag, this.tagToId);
	}

	@Override
	public final boolean seekToKey(int i) {
		while (true) {
			// At the end of the window, only the last header read can match.
			if (this.dataPosition >= this.endPosition) {
				return this.currentId == i;
			}

			int id = this.currentId;
			if (id == i) {
				return true;
			}

			// Field ids are ordered by their decimal string form
			if (String.valueOf(id).compareTo(String.valueOf(i)) > 0) {
				return false;
			}

			Parcel parcel = this.parcel;
			// After this header read, the parcel sits at the record's payload, ready for the
			// caller to read it.
			parcel.setDataPosition(this.dataPosition);
			int size = parcel.readInt();
			this.currentId = parcel.readInt();
			this.dataPosition += size;
		}
	}

	@Override
	public final void writeKey(int i) {
		int i2 = this.currentKey;
		SparseIntArray sparseIntArray = this.offsets;
		Parcel parcel = this.parcel;
		// Patches the open record's size, such as 116 - 100 = 16 for a record begun at 100; a
		// key's size is written only when the next key begins.
		if (i2 >= 0) {
			int i3 = sparseIntArray.get(i2);
			int dataPosition = parcel.dataPosition();
			parcel.setDataPosition(i3);
			parcel.writeInt(dataPosition - i3);
			parcel.setDataPosition(dataPosition);
		}
		this.currentKey = i;
		sparseIntArray.put(i, parcel.dataPosition());
		// The 0 placeholder is overwritten by the next writeKey call.
		parcel.writeInt(0);
		parcel.writeInt(i);
	}

	public ParcelWriter(Parcel parcel, int startPosition, int endPosition, String prefix, CacheMap presets, CacheMap idToTag, CacheMap tagToId) {
		super(presets, idToTag, tagToId);
		this.offsets = new SparseIntArray();
		// Start with no open key and no header read.
		this.currentKey = -1;
		this.currentId = -1;
		this.parcel = parcel;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.dataPosition = startPosition;
		this.prefix = prefix;
	}
}
