/*
 * Base activity that attaches an image taken with the camera or picked from the gallery,
 * re-encoded as a JPEG in the cache directory. launchCamera checks the camera permission and
 * either starts capture or requests it; a grant under request code 2 starts capture.
 * startCameraCapture creates an empty file in the app's pictures folder, keeps its content URI in
 * the uri field and launches the camera with request code 1, while pickFromLibrary opens a chooser
 * with code 3. onActivityResult finds a URI and name for either code, asks the user for a size,
 * and passes the file from compressImageWithExif to onFileChosen.
 */
package app.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import app.network.DialogHelper;
import app.network.InputDialog;
import jp.co.valraro.redminepm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

@SuppressLint({"Registered"})
public class AttachmentPickerActivity extends BaseActivity {
    // Created on first use by findCachedView; maps a view ID to the view found for it.
    public HashMap viewCache;
    // Content URI the camera was told to write to; onActivityResult reads it back for request code
    // 1, so it must still be set when the camera returns.
    public Uri uri;
    // launchCamera starts capture only when every permission in this array is granted.
    public final String[] requiredPermissions = new String[]{"android.permission.CAMERA"};
    // EXIF tags read from the source image and written back onto the re-encoded JPEG, so the
    // camera make, model and capture time are kept.
    public final String[] exifTagNames = new String[]{"Make", "Model", "DateTime"};

    // Choices offered in the size dialog: keep the pixel dimensions, or fit within 640 by 480.
    public enum ImageSize {
        SIZE_ORIGINAL,
        SIZE_640_480
    }

    // Reads the orientation and the listed EXIF tags, decodes the image, resizes it for
    // SIZE_640_480, and writes a quality-100 JPEG into the cache directory named after path with
    // its extension swapped for .jpg. It then copies the saved EXIF values onto that JPEG. Returns
    // null when the stream or bitmap can't be obtained; I/O errors propagate unchecked.
    public static final File compressImageWithExif(AttachmentPickerActivity activity, Uri sourceUri, String path, ImageSize size) {
        try {
            InputStream inputStream = activity.getContentResolver().openInputStream(sourceUri);
            File file = null;
            if (inputStream != null) {
                ExifInterface sourceExif = new ExifInterface(inputStream);
                // A missing or non-numeric orientation becomes 0, and that 0 is still written onto
                // the new file.
                String orientationAttribute = sourceExif.getAttribute("Orientation");
                int orientation;
                if (orientationAttribute != null) {
                    try {
                        orientation = Integer.parseInt(orientationAttribute);
                    } catch (NumberFormatException e) {
                        orientation = 0;
                    }
                } else {
                    orientation = 0;
                }
                Map<String, String> exifValues = new HashMap<>();
                for (String tagName : activity.exifTagNames) {
                    exifValues.put(tagName, sourceExif.getAttribute(tagName));
                }
                // Only the EXIF data came from this stream; the bitmap is decoded by a separate
                // call on the same URI.
                inputStream.close();
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), sourceUri);
                if (bitmap != null) {
                    double width = bitmap.getWidth();
                    double height = bitmap.getHeight();
                    double targetWidth;
                    switch (size) {
                        case SIZE_640_480:
                            targetWidth = 640.0;
                            break;
                        case SIZE_ORIGINAL:
                            targetWidth = width;
                            break;
                        default:
                            throw new kotlin.NoWhenBranchMatchedException();
                    }
                    double targetHeight;
                    switch (size) {
                        case SIZE_640_480:
                            targetHeight = 480.0;
                            break;
                        case SIZE_ORIGINAL:
                            targetHeight = height;
                            break;
                        default:
                            throw new kotlin.NoWhenBranchMatchedException();
                    }
                    if (width != targetWidth || height != targetHeight) {
                        // Scale to fit inside the target size, keeping the aspect ratio
                        double scale = targetWidth / width;
                        double heightScale = targetHeight / height;
                        // The smaller factor is used so both sides fit. Example: 4000x3000 gives
                        // 0.16 either way and becomes 640x480; a 3000x4000 portrait takes 0.12 and
                        // becomes 360x480; a 320x240 image gets 2.0 and is enlarged to 640x480.
                        if (!(scale < heightScale)) {
                            scale = heightScale;
                        }
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * scale), (int) (height * scale), true);
                        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(bitmap, "Bitmap.createScaledBitma\u2026                        )");
                        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(bitmap, "run {\n                  \u2026  )\n                    }");
                    }
                    String name = new File(path).getName();
                    kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(name, "name");
                    // Only the last dot is cut: "IMG.1.png" becomes "IMG.1.jpg", and a name with
                    // no dot simply gets ".jpg" appended.
                    int dotIndex = name.lastIndexOf(".");
                    if (dotIndex != -1) {
                        name = name.substring(0, dotIndex);
                        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(name, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                    }
                    file = new File(activity.getCacheDir(), name + ".jpg");
                    file.delete();
                    FileOutputStream outputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.close();
                    // Bitmap.compress writes no EXIF data, so the orientation and saved tags are
                    // set on the new file and stored with saveAttributes.
                    ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                    exif.setAttribute("Orientation", String.valueOf(orientation));
                    for (Map.Entry<String, String> entry : exifValues.entrySet()) {
                        exif.setAttribute(entry.getKey(), entry.getValue());
                    }
                    exif.saveAttributes();
                    return file;
                }
            }
            return file;
        } catch (Throwable th) {
            // Checked exceptions such as IOException leave through rethrowUnchecked without being
            // declared here.
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Held in Ref holders so the size callback built below can read the URI and name after the
        // dialog closes.
        final kotlin.jvm.internal.Ref.ObjectRef uriRef = new kotlin.jvm.internal.Ref.ObjectRef<>();
        uriRef.element = null;
        final kotlin.jvm.internal.Ref.ObjectRef nameRef = new kotlin.jvm.internal.Ref.ObjectRef<>();
        nameRef.element = null;
        File file;
        if (requestCode != 1) {
            if (requestCode == 3) {
                if (intent == null) {
                    return;
                }
                Uri data = intent.getData();
                if (data == null) {
                    return;
                }
                uriRef.element = data;
                String path = ((Uri) uriRef.element).toString();
                kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(path, "uri.toString()");
                // The name is the provider's display-name column from the first row; with no row,
                // or a scheme that is neither content nor file, the name stays null and no dialog
                // appears.
                if (path.startsWith("content://")) {
                    Cursor query = null;
                    try {
                        query = getContentResolver().query((Uri) uriRef.element, null, null, null, null);
                        if (query != null && query.moveToFirst()) {
                            nameRef.element = query.getString(query.getColumnIndex("_display_name"));
                        }
                    } finally {
                        if (query != null) {
                            query.close();
                        }
                    }
                } else if (path.startsWith("file://")) {
                    file = new File(((Uri) uriRef.element).toString());
                    nameRef.element = file.getName();
                }
            }
        } else {
            Uri cameraUri = this.uri;
            if (cameraUri == null) {
                return;
            }
            uriRef.element = cameraUri;
            file = new File(((Uri) uriRef.element).toString());
            nameRef.element = file.getName();
        }
        // A result without both a URI and a name is dropped without any message.
        if ((Uri) uriRef.element != null && (String) nameRef.element != null) {
            kotlin.Pair[] pairs = new kotlin.Pair[2];
            String originalLabel = getString(R.string.DIALOG_SIZE_ORIGINAL);
            pairs[0] = new kotlin.Pair<>(originalLabel, ImageSize.SIZE_ORIGINAL);
            String smallLabel = getString(R.string.DIALOG_SIZE_640_480);
            pairs[1] = new kotlin.Pair<>(smallLabel, ImageSize.SIZE_640_480);
            // Each label is kept next to its size, so the index the dialog reports maps back to an
            // ImageSize; the label list below keeps the same order.
            final ArrayList sizeOptions = kotlin.collections.CollectionsKt.arrayListOf((Object[]) pairs);
            ArrayList<String> labels = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(sizeOptions, 10));
            Iterator iterator = sizeOptions.iterator();
            while (iterator.hasNext()) {
                labels.add((String) ((kotlin.Pair) iterator.next()).getFirst());
            }

            // Called with the chosen label and its index; index 0 is SIZE_ORIGINAL and 1 is
            // SIZE_640_480, following the order of the pairs above. onFileChosen is called only
            // when compression returns a file.
            final class SizeSelectedCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {
                @Override
                public Object invoke(Object o, Object o1) {
                    String label = (String) o;
                    int index = ((Number) o1).intValue();
                    ImageSize size = (ImageSize) ((kotlin.Pair) sizeOptions.get(index)).getSecond();
                    File compressed = compressImageWithExif(AttachmentPickerActivity.this,
                            (Uri) uriRef.element, (String) nameRef.element, size);
                    if (compressed != null) {
                        AttachmentPickerActivity.this.onFileChosen(compressed);
                    }
                    return kotlin.Unit.INSTANCE;
                }

                public SizeSelectedCallback() {
                    super(2);
                }
            }
            InputDialog.Companion.show(new InputDialog(this, "", labels, -1, false, new SizeSelectedCallback()), null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        if (strArr == null) {
            kotlin.jvm.internal.Intrinsics.throwJavaNpe("permissions");
            throw null;
        } else if (iArr == null) {
            kotlin.jvm.internal.Intrinsics.throwJavaNpe("grantResults");
            throw null;
        } else {
            super.onRequestPermissionsResult(i, strArr, iArr);
            if (i == 2 && iArr.length != 0 && iArr[0] == 0) {
                startCameraCapture();
            }
        }
    }

    // Shows a formatted access-denied error when no app can handle image capture. A permission
    // with a nonzero check result (not granted) makes it request the whole array with code 2;
    // capture then waits for onRequestPermissionsResult.
    public final void launchCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (intent.resolveActivity(getPackageManager()) != null) {
            String[] strArr = this.requiredPermissions;
            int i = 1;
            for (String str : strArr) {
                if (ContextCompat.checkSelfPermission(this, str) != 0) {
                    i = 0;
                }
            }
            if (i != 0) {
                startCameraCapture();
            } else {
                ActivityCompat.requestPermissions(this, this.requiredPermissions, 2);
            }
        } else {
            String string = getString(R.string.ERROR_ACCESS_DENIED);
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.ERROR_ACCESS_DENIED)");
            Object[] objArr = new Object[]{getString(R.string.COMMON_CAMERA)};
            string = String.format(string, Arrays.copyOf(objArr, objArr.length));
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(string, "java.lang.String.format(this, *args)");
            new DialogHelper(this).showErrorDialog(string);
        }
    }

    // Checks again for a capture handler because it is also reached from the permission callback.
    // It returns without launching when the external pictures folder is unavailable or the temp
    // file can't be created.
    public final void startCameraCapture() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (intent.resolveActivity(getPackageManager()) != null) {
            File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File file = null;
            if (externalFilesDir != null) {
                kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(externalFilesDir, "getExternalFilesDir(Envi\u2026_PICTURES) ?: return null");
                try {
                    file = File.createTempFile("file_" + UUID.randomUUID(), ".jpg", externalFilesDir);
                } catch (IOException unused) {
                }
            }
            if (file != null) {
                // The FileProvider URI is what the camera app writes through; it is kept in uri so
                // that onActivityResult can find the capture.
                this.uri = FileProvider.getUriForFile(this, "jp.co.valraro.redminepm.provider", file);
                intent.putExtra("output", this.uri);
                startActivityForResult(intent, 1);
            }
        }
    }

    // Receives the compressed JPEG after a size is chosen; here it only rejects null and does
    // nothing with the file.
    public void onFileChosen(File file) {
        if (file == null) {
            kotlin.jvm.internal.Intrinsics.throwJavaNpe("file");
            throw null;
        }
    }

    @Override
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    // The picked image's URI comes back in onActivityResult under request code 3.
    public final void pickFromLibrary() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.ISSUE_ATTACHMENT_LIBRARY)), 3);
    }

    // Java generics let this throw a checked Throwable through an unchecked type parameter; the
    // throw at each call site is never reached.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }
}
