/*
 * Looks up an image's mini thumbnail in the MediaStore thumbnail table and returns the resolver's
 * cursor over its data column.
 */
package app.media2;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** {@link ThumbnailSource} backed by the device's MediaStore thumbnail table. */
public final class MediaThumbnailQuery implements ThumbnailSource {

	public static final String[] PROJECTION = {MediaStore.Images.Thumbnails.DATA};

	public final ContentResolver resolver;

	public MediaThumbnailQuery(ContentResolver resolver) {
		this.resolver = resolver;
	}

	@Override
	public Cursor queryThumbnail(Uri imageUri) {
		// The last path segment serves as the image id, so a URI ending in /42 binds 42 to the
		// placeholder.
		String[] args = new String[]{imageUri.getLastPathSegment()};
		return resolver.query(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				PROJECTION,
				MediaStore.Images.Thumbnails.KIND + " = "
						+ MediaStore.Images.Thumbnails.MINI_KIND
						+ " AND " + MediaStore.Images.Thumbnails.IMAGE_ID + " = ?",
				args,
				null);
	}
}
