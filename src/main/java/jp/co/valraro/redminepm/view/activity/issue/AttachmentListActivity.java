/*
 * Hosts the attachment list fragment and, only while an issue is being edited or created, lets the
 * user add an image from a content picker or from the camera. The camera path first inserts an
 * empty MediaStore image row and passes its URI to the camera app as the output target.
 * onActivityResult decodes the returned content into a bitmap and hands it to the fragment's
 * uploadAttachmentImage. If no bitmap comes out, it streams the picked content to uploadAttachment
 * with its content type and file name instead. The camera URI is kept in the saved instance state,
 * because Android can recreate the activity while the camera app is in front.
 */
package jp.co.valraro.redminepm.view.activity.issue;

import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.io.InputStream;

import jp.co.valraro.pmfw.util.CommonUtil;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.ActivityBase;
import jp.co.valraro.redminepm.view.fragment.issue.AttachmentListFragment;
import jp.co.valraro.redminepm.view.fragment.issue.IssueCommonFragment;

/**
 * 添付ファイル一覧Activity
 */
public class AttachmentListActivity extends ActivityBase {

    /**
     * Menu ids and request codes are separate value spaces, so the matching numbers do not clash.
     */
    private static final int MENU_ATTACH_PICTURE = 1;
    private static final int MENU_ATTACH_CAMERA = 2;

    /**
     * onActivityResult uses these to tell whether the image comes from the result intent or from
     * the stored camera URI.
     */
    private static final int REQUEST_CODE_ATTACH_PICTURE = 1;
    private static final int REQUEST_CODE_ATTACH_CAMERA = 2;

    // カメラでの撮影画像保存用URI
    private Uri uri;

    // 表示しているチケットの状態
    private IssueCommonFragment.DisplayType type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getString(R.string.title_file_list));

        // 表示しているチケットの状態取得
        type = (IssueCommonFragment.DisplayType)getIntent().getSerializableExtra("display_type");

        // Restores the camera target URI after recreation. Without it, the camera result branch
        // would have no URI to open.
        if (savedInstanceState != null) {
            uri = savedInstanceState.getParcelable("camera_uri");
        }

        setContentView(R.layout.activity_attachment_list);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null URI is stored as null and restored as null.
        outState.putParcelable("camera_uri", uri);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The Up arrow is shown whatever the display type is.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // 編集モードまたは新規作成モードのみ、ファイルアップロードメニュー表示
        if (type == IssueCommonFragment.DisplayType.Edit || type == IssueCommonFragment.DisplayType.Create) {
            // The submenu's own item is the camera-icon button in the bar, and the two sources
            // appear in its dropdown.
            SubMenu attachmentMenu = menu.addSubMenu(getString(R.string.btn_file_upload));
            attachmentMenu.add(Menu.NONE, MENU_ATTACH_PICTURE, Menu.NONE, getString(R.string.dialog_pic_library));
            attachmentMenu.add(Menu.NONE, MENU_ATTACH_CAMERA, Menu.NONE, getString(R.string.dialog_pic_camera));
            // getItem returns the submenu's header item, which is the one that gets the icon and
            // the action-bar placement.
            MenuItem actionItem = attachmentMenu.getItem();
            actionItem.setIcon(android.R.drawable.ic_menu_camera);
            actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case MENU_ATTACH_PICTURE:
                // 写真ライブラリから選択
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_ATTACH_PICTURE);
                break;

            case MENU_ATTACH_CAMERA: {
                // カメラで撮影
                AttachmentListFragment fragment = (AttachmentListFragment)getFragmentManager().findFragmentById(R.id.fragment);
                // The fragment's file name becomes the MediaStore title of the new image row.
                String fileName = fragment.getFileName();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // The row is created before the camera starts. The camera writes into it through
                // EXTRA_OUTPUT, and the field keeps the URI for the result.
                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intentCamera, REQUEST_CODE_ATTACH_CAMERA);
                break;
            }

            case android.R.id.home:
                this.finish();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled picker or camera session uploads nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        // 画像の取得
        Bitmap bitmap = null;
        if (requestCode == REQUEST_CODE_ATTACH_PICTURE) {
            try {
                InputStream in = getContentResolver().openInputStream(intent.getData());
                // decodeStream returns null for content it cannot decode, which sends the flow to
                // the stream upload below.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                // Any I/O or decode failure ends processing here without an upload.
                return;
            }

        } else if(requestCode == REQUEST_CODE_ATTACH_CAMERA) {
            try {
                // Reads from the stored URI, not from the result intent, because the camera wrote
                // its photo to the EXTRA_OUTPUT location.
                InputStream in = getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                // As with the picker, a failure to open or decode ends processing without an
                // upload.
                return;
            }
        }

        // ファイルアップロード
        AttachmentListFragment fragment = (AttachmentListFragment)getFragmentManager().findFragmentById(R.id.fragment);

        // For example, a picked JPEG decodes to a bitmap and is uploaded here. Content that does
        // not decode reaches the else branch with its original bytes.
        if (bitmap != null) {
            // 写真ライブラリ・カメラの添付ファイルアップロード
            fragment.uploadAttachmentImage(bitmap);

        } else {
            // Without a result URI there is nothing to stream, so processing stops here.
            if (intent == null || intent.getData() == null) {
                return;
            }
            try {
                // This local variable shadows the camera URI field and refers only to the picked
                // content.
                Uri uri = intent.getData();

                // Content-Type取得
                String contentType = getContentResolver().getType(uri);

                // ファイル名取得
                String fileName = CommonUtil.getFileName(uri.getPath());

                // ファイルアップロード
                InputStream in = getContentResolver().openInputStream(intent.getData());
                // The stream is handed over open, and this method does not close it.
                fragment.uploadAttachment(in, fileName, contentType);
            } catch (Exception e) {
                // Unlike the bitmap branches, which return silently, failures here are rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        }
    }

}
