package app.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.system.Os;
import android.system.OsConstants;
import android.view.View;

import androidx.core.content.FileProvider;

import app.network.DialogHelper;
import app.network.SelectionDialog;
import jp.co.valraro.redminepm.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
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
    public HashMap viewCache;
    public Uri uri;
    public final String[] requiredPermissions = new String[]{"android.permission.CAMERA"};
    public final String[] exifTagNames = new String[]{"Make", "Model", "DateTime"};

    public enum ImageSize {
        SIZE_ORIGINAL,
        SIZE_640_480
    }

    public static final File compressImageWithExif(AttachmentPickerActivity activity, Uri sourceUri, String path, ImageSize size) {
        try {
            InputStream inputStream = activity.getContentResolver().openInputStream(sourceUri);
            File file = null;
            if (inputStream != null) {
                h.l.a.a sourceExif = new h.l.a.a(inputStream);
                h.l.a.a.d orientationAttribute = sourceExif.b("Orientation");
                int orientation;
                if (orientationAttribute != null) {
                    try {
                        orientation = orientationAttribute.b(sourceExif.g);
                    } catch (NumberFormatException e) {
                        orientation = 0;
                    }
                } else {
                    orientation = 0;
                }
                Map<String, String> exifValues = new HashMap<>();
                for (String tagName : activity.exifTagNames) {
                    exifValues.put(tagName, sourceExif.a(tagName));
                }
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
                            throw new k.d();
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
                            throw new k.d();
                    }
                    if (width != targetWidth || height != targetHeight) {
                        // Scale to fit inside the target size, keeping the aspect ratio
                        double scale = targetWidth / width;
                        double heightScale = targetHeight / height;
                        if (!(scale < heightScale)) {
                            scale = heightScale;
                        }
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * scale), (int) (height * scale), true);
                        k.q.c.i_2.a(bitmap, "Bitmap.createScaledBitma\u2026                        )");
                        k.q.c.i_2.a(bitmap, "run {\n                  \u2026  )\n                    }");
                    }
                    String name = new File(path).getName();
                    k.q.c.i_2.a(name, "name");
                    int dotIndex = k.u.n_2.b(name, ".", 0, false, 6);
                    if (dotIndex != -1) {
                        name = name.substring(0, dotIndex);
                        k.q.c.i_2.a(name, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                    }
                    file = new File(activity.getCacheDir(), name + ".jpg");
                    file.delete();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));
                    h.l.a.a exif = new h.l.a.a(file.getAbsolutePath());
                    exif.a("Orientation", String.valueOf(orientation));
                    for (Map.Entry<String, String> entry : exifValues.entrySet()) {
                        exif.a(entry.getKey(), entry.getValue());
                    }

                    // Write the attributes back into the JPEG through a temporary copy
                    if (!exif.r || exif.d_3 != 4) {
                        throw new IOException("ExifInterface only supports saving attributes on JPEG formats.");
                    }
                    if (exif.b == null && exif.a_4 == null) {
                        throw new IOException("ExifInterface does not support saving attributes for the current input.");
                    }
                    int compression = exif.l;
                    exif.k = compression != 6 && compression != 7 ? null : exif.b();
                    String fileName = exif.a_4;
                    File originalFile;
                    if (fileName != null) {
                        originalFile = new File(fileName);
                    } else {
                        originalFile = null;
                    }
                    FileInputStream copyIn = null;
                    FileOutputStream copyOut = null;
                    File tempFile;
                    try {
                        if (exif.a_4 != null) {
                            tempFile = new File(exif.a_4 + ".tmp");
                            if (!originalFile.renameTo(tempFile)) {
                                throw new IOException("Couldn't rename to " + tempFile.getAbsolutePath());
                            }
                        } else if (exif.b != null) {
                            tempFile = File.createTempFile("temp", "jpg");
                            Os.lseek(exif.b, 0L, OsConstants.SEEK_SET);
                            copyIn = new FileInputStream(exif.b);
                            copyOut = new FileOutputStream(tempFile);
                            h.l.a.a.b(copyIn, copyOut);
                        } else {
                            tempFile = null;
                        }
                    } catch (Exception e) {
                        throw new IOException("Failed to copy original file to temp file", e);
                    } finally {
                        h.l.a.a.a((Closeable) copyIn);
                        h.l.a.a.a(copyOut);
                    }
                    BufferedInputStream bufferedIn = null;
                    BufferedOutputStream bufferedOut = null;
                    try {
                        FileInputStream tempIn = new FileInputStream(tempFile);
                        FileOutputStream targetOut;
                        if (exif.a_4 != null) {
                            targetOut = new FileOutputStream(exif.a_4);
                        } else if (exif.b != null) {
                            Os.lseek(exif.b, 0L, OsConstants.SEEK_SET);
                            targetOut = new FileOutputStream(exif.b);
                        } else {
                            targetOut = null;
                        }
                        bufferedIn = new BufferedInputStream(tempIn);
                        bufferedOut = new BufferedOutputStream(targetOut);
                        exif.a(bufferedIn, bufferedOut);
                    } catch (Exception e) {
                        if (exif.a_4 != null && !tempFile.renameTo(originalFile)) {
                            throw new IOException("Couldn't restore original file: "
                                    + originalFile.getAbsolutePath());
                        }
                        throw new IOException("Failed to save new file", e);
                    } finally {
                        h.l.a.a.a((Closeable) bufferedIn);
                        h.l.a.a.a(bufferedOut);
                        tempFile.delete();
                    }
                    exif.k = null;
                    return file;
                }
            }
            return file;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int i2, Intent intent) {
        super.onActivityResult(requestCode, i2, intent);
        if (i2 != -1) {
            return;
        }
        final k.q.c.q uriRef = new k.q.c.q<>();
        uriRef.e = null;
        final k.q.c.q nameRef = new k.q.c.q<>();
        nameRef.e = null;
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
                uriRef.e = data;
                String path = ((Uri) uriRef.e).toString();
                k.q.c.i_2.a(path, "uri.toString()");
                if (k.u.n_2.b(path, "content://", false, 2)) {
                    Cursor query = null;
                    try {
                        query = getContentResolver().query((Uri) uriRef.e, null, null, null, null);
                        if (query != null && query.moveToFirst()) {
                            nameRef.e = query.getString(query.getColumnIndex("_display_name"));
                        }
                    } finally {
                        if (query != null) {
                            query.close();
                        }
                    }
                } else if (k.u.n_2.b(path, "file://", false, 2)) {
                    file = new File(((Uri) uriRef.e).toString());
                    nameRef.e = file.getName();
                }
            }
        } else {
            Uri cameraUri = this.uri;
            if (cameraUri == null) {
                return;
            }
            uriRef.e = cameraUri;
            file = new File(((Uri) uriRef.e).toString());
            nameRef.e = file.getName();
        }
        if ((Uri) uriRef.e != null && (String) nameRef.e != null) {
            k.e_2[] pairs = new k.e_2[2];
            String originalLabel = getString(R.string.DIALOG_SIZE_ORIGINAL);
            pairs[0] = new k.e_2<>(originalLabel, ImageSize.SIZE_ORIGINAL);
            String smallLabel = getString(R.string.DIALOG_SIZE_640_480);
            pairs[1] = new k.e_2<>(smallLabel, ImageSize.SIZE_640_480);
            final ArrayList sizeOptions = i.d.b.a.d.p.d.a((Object[]) pairs);
            ArrayList<String> labels = new ArrayList<>(i.d.b.a.d.p.d.a(sizeOptions, 10));
            Iterator iterator = sizeOptions.iterator();
            while (iterator.hasNext()) {
                labels.add((String) ((k.e_2) iterator.next()).e);
            }

            final class SizeSelectedCallback extends k.q.c.j_2 implements k.q.b.c {
                @Override
                public Object a(Object o, Object o1) {
                    String label = (String) o;
                    int index = ((Number) o1).intValue();
                    ImageSize size = (ImageSize) ((k.e_2) sizeOptions.get(index)).f;
                    File compressed = compressImageWithExif(AttachmentPickerActivity.this,
                            (Uri) uriRef.e, (String) nameRef.e, size);
                    if (compressed != null) {
                        AttachmentPickerActivity.this.onFileChosen(compressed);
                    }
                    return k.k_2.a;
                }

                public SizeSelectedCallback() {
                    super(2);
                }
            }
            SelectionDialog.show(new SelectionDialog(this, "", labels, -1, false, new SizeSelectedCallback()), null, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        if (strArr == null) {
            k.q.c.i_2.a("permissions");
            throw null;
        } else if (iArr == null) {
            k.q.c.i_2.a("grantResults");
            throw null;
        } else {
            super.onRequestPermissionsResult(i, strArr, iArr);
            if (i == 2 && iArr.length != 0 && iArr[0] == 0) {
                startCameraCapture();
            }
        }
    }

    public final void launchCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (intent.resolveActivity(getPackageManager()) != null) {
            String[] strArr = this.requiredPermissions;
            int i = 1;
            for (String str : strArr) {
                if (h.i.d.a.a(this, str) != 0) {
                    i = 0;
                }
            }
            if (i != 0) {
                startCameraCapture();
            } else {
                h.i.c.a.a(this, this.requiredPermissions, 2);
            }
        } else {
            String string = getString(R.string.ERROR_ACCESS_DENIED);
            k.q.c.i_2.a(string, "getString(R.string.ERROR_ACCESS_DENIED)");
            Object[] objArr = new Object[]{getString(R.string.COMMON_CAMERA)};
            string = String.format(string, Arrays.copyOf(objArr, objArr.length));
            k.q.c.i_2.a(string, "java.lang.String.format(this, *args)");
            new DialogHelper(this).showErrorDialog(string);
        }
    }

    public final void startCameraCapture() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (intent.resolveActivity(getPackageManager()) != null) {
            File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File file = null;
            if (externalFilesDir != null) {
                k.q.c.i_2.a(externalFilesDir, "getExternalFilesDir(Envi\u2026_PICTURES) ?: return null");
                try {
                    file = File.createTempFile("file_" + UUID.randomUUID(), ".jpg", externalFilesDir);
                } catch (IOException unused) {
                }
            }
            if (file != null) {
                this.uri = ((FileProvider.b) FileProvider.a(this, "jp.co.valraro.redminepm.provider")).a(file);
                intent.putExtra("output", this.uri);
                startActivityForResult(intent, 1);
            }
        }
    }

    public void onFileChosen(File file) {
        if (file == null) {
            k.q.c.i_2.a("file");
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

    public final void pickFromLibrary() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.ISSUE_ATTACHMENT_LIBRARY)), 3);
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }
}
