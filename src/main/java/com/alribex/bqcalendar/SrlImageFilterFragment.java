/*
 * Lets the user pick or photograph an image, crops it to a centered square and shows it with a row
 * of filter buttons. The source comes from the gallery, the camera, or a bitmap stored in the
 * arguments by setInputBitmap. loadImage and restoreInputBitmap set originBitmap, call
 * processImage to show a wait dialog and start ImageFilterThread, then message imageHandler.
 * originBitmap, changeBitmap, thumbnails and filterType are saved in the Bundle and read back in
 * onCreateView, which also messages imageHandler and marksHandler when an image was restored.
 */
package com.alribex.bqcalendar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alribex.bquick.util.DensityUtil;

import java.io.File;
import java.util.ArrayList;

public class SrlImageFilterFragment extends Fragment implements View.OnClickListener {
    /**
     * Single file in the image cache directory that the camera writes into and loadImage reads
     * back. It is resolved once when the class loads, so the application instance must already
     * exist by then.
     */
    private static final String captureFilePath = SrlApplication.getInstance().getImageCachePath() + "/CaptureTmpFile.jpg";

    View imageRoot;
    ImageView imageView;

    View itemsRoot;
    LinearLayout itemsLayout;

    ProgressDialog progressDialog;
    ArrayList<Bitmap> thumbnails = new ArrayList<Bitmap>();
    ArrayList<Bitmap> discardedBitmaps = new ArrayList<Bitmap>(); // use to recycle when Fragment closed.
    Bitmap originBitmap = null;
    Bitmap changeBitmap = null;
    /**
     * Selected filter type, saved under "ChangeFilter"; -1 means none, and it becomes 0 whenever a
     * fresh origin is loaded or restored.
     */
    int filterType = -1;

    /**
     * Each handler is built with this fragment. imageHandler gets an empty message after every new
     * or restored origin, while marksHandler is messaged only from onCreateView.
     */
    Handler imageHandler = new ImageFilterUpdateHandler(this);
    Handler thumbnailHandler = new ImageFilterResultHandler(this);
    Handler marksHandler = new ImageFilterRefreshHandler(this);

    /**
     * One listener shared by all filter buttons; each button carries its filter type as an Integer
     * tag.
     */
    private View.OnClickListener filterClickListener = new FilterClickListener(this);

    /**
     * True from onCreateView until onSaveInstanceState. onDestroy() only recycles bitmaps while it is
     * true, so bitmaps just handed to the saved Bundle stay intact.
     */
    private boolean viewCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_filter, container, false);

        imageRoot = view.findViewById(R.id.image_root);
        imageRoot.setVisibility(View.GONE);
        imageView = (ImageView) view.findViewById(R.id.image);

        DisplayMetrics displayMetrics = new DisplayMetrics();  //获取屏幕宽度
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Makes the preview a square as wide as the screen, matching the square crop applied to
        // the origin.
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.widthPixels));

        itemsRoot = view.findViewById(R.id.image_items_root);
        itemsLayout = (LinearLayout) view.findViewById(R.id.image_items);

        view.findViewById(R.id.button_select).setOnClickListener(this);
        view.findViewById(R.id.button_capture).setOnClickListener(this);

        // The buttons must exist before the restore below, because saved thumbnails are set on
        // them by index.
        buildFilterButtons();

        if (savedInstanceState != null) {
            filterType = savedInstanceState.getInt("ChangeFilter", -1);

            // Saved thumbnails are added to the existing list rather than replacing the field.
            ArrayList<Bitmap> savedThumbnails = savedInstanceState.getParcelableArrayList("Bitmaps");
            if (savedThumbnails != null &&  savedThumbnails.size()> 0) {
                thumbnails.addAll(savedThumbnails);
            }

            originBitmap = savedInstanceState.getParcelable("OriginBitmap");
            changeBitmap = savedInstanceState.getParcelable("ChangeBitmap");
        }

        // Restored thumbnails are shown directly. Without them, a bitmap handed in through
        // setInputBitmap is cropped and processed instead.
        if (thumbnails != null && thumbnails.size() > 0) {
            // Stops at the shorter of the button count and the thumbnail count; with 10 buttons
            // and 3 thumbnails only the first three buttons get images.
            for (int i =0; itemsLayout.getChildCount() > i && i < thumbnails.size(); i++) {
                ((ImageButton) itemsLayout.getChildAt(i)).setImageBitmap(thumbnails.get(i));
            }

            itemsRoot.setVisibility(View.VISIBLE);
        } else {
            itemsRoot.setVisibility(View.GONE);
            restoreInputBitmap();
        }

        // A restored filtered result keeps the restored filterType, while an origin alone resets
        // the selection to type 0.
        if (changeBitmap != null) {
            imageHandler.sendMessage(imageHandler.obtainMessage());
            marksHandler.sendMessage(marksHandler.obtainMessage());
        } else if (originBitmap != null) {
            filterType = 0;
            imageHandler.sendMessage(imageHandler.obtainMessage());
            marksHandler.sendMessage(marksHandler.obtainMessage());
        }

        viewCreated = true;

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) outState = new Bundle();

        outState.putInt("ChangeFilter", filterType);

        if (thumbnails != null && thumbnails.size() > 0) {
            outState.putParcelableArrayList("Bitmaps", thumbnails);
        }

        if (originBitmap != null) {
            outState.putParcelable("OriginBitmap", originBitmap);
        }

        if (changeBitmap != null) {
            outState.putParcelable("ChangeBitmap", changeBitmap);
        }

        viewCreated = false;

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        // Request code 1 is the gallery pick and 2 the camera capture; onActivityResult tells the
        // results apart by these codes.
        if (viewId == R.id.button_select) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        } else if (viewId == R.id.button_capture) {
            // With EXTRA_OUTPUT the camera writes the full image to captureFilePath instead of
            // returning it in the result intent.
            Uri uri = Uri.fromFile(new File(captureFilePath));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == FragmentActivity.RESULT_OK) {
                Uri uri = data.getData();
                if (uri != null) {
                    // Resolves the picked content URI to a file path through the DATA column,
                    // because loadImage reads from a File.
                    Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));

                            // A null or empty path leaves the current image untouched.
                            if (filePath != null && !TextUtils.isEmpty(filePath)) {
                                loadImage(new File(filePath));
                            }
                        }
                        // The cursor is closed whether or not it had a row.
                        cursor.close();
                    }
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == FragmentActivity.RESULT_OK) {
                // On success the camera has written to captureFilePath; a canceled capture loads
                // nothing.
                loadImage(new File(captureFilePath));
            }
        }
    }

    /**
     * Decodes the file scaled near the screen width, applies EXIF rotation, keeps a centered
     * square as originBitmap, drops any older filtered result and restarts processing with type 0.
     * A missing file, or one that decodes to no image, changes nothing.
     */
    private void loadImage(File file) {
        if (file == null || !file.exists()) {
            return;
        } else {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // This first pass only fills outWidth and outHeight and allocates no pixels.
            bitmapOptions.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(file.getAbsolutePath(), bitmapOptions);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int size = Math.max(bitmapOptions.outWidth, bitmapOptions.outHeight);

            // Example: a 4000x3000 photo on a 1080-pixel-wide screen gives size 4000 and scale 3
            // (3.7 truncated). An image narrower than the screen gives 0, which is clamped to 1.
            // The decoder may round the sample size down to a power of two.
            int scale = (int) (size / (float) displayMetrics.widthPixels);
            bitmapOptions.inSampleSize = scale > 0 ? scale : 1;

            bitmapOptions.inJustDecodeBounds = false;

            // This local shadows the field; the field is set only after the crop below.
            Bitmap originBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bitmapOptions);
            if (originBitmap == null) {
                return;
            }
            // The rotation in degrees is applied through a filtering matrix. createBitmap may
            // return its source, so the old bitmap is recycled only when a new one was made.
            int rotation = DensityUtil.getExifRotation(file.getAbsolutePath());
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap bitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);
                if (originBitmap != bitmap) {
                    originBitmap.recycle();
                }
                originBitmap = bitmap;
            }

            // Crop example: a 1000x750 bitmap gives minSide 750, x offset 125 and y offset 0,
            // which is a centered 750x750 square.
            int minSide = Math.min(originBitmap.getWidth(), originBitmap.getHeight());

            this.originBitmap = Bitmap.createBitmap(originBitmap, (originBitmap.getWidth() - minSide) / 2, (originBitmap.getHeight() - minSide) / 2, minSide, minSide);

            if (this.originBitmap != originBitmap) {
                originBitmap.recycle();
            }
        }

        // The old filtered result belongs to the previous image, so it is dropped before new
        // processing starts.
        if (changeBitmap != null) {
            changeBitmap.recycle();
            changeBitmap = null;
        }

        // processImage needs this.originBitmap already set, which is why the crop comes first.
        processImage();

        // The selection returns to type 0 for the new image, and imageRoot, hidden since
        // onCreateView, becomes visible.
        filterType = 0;
        imageHandler.sendMessage(imageHandler.obtainMessage());
        imageRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed whatever viewCreated is, so a dialog shown by processImage does
        // not outlive the fragment.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        if (viewCreated) {
            if (originBitmap != null) {
                originBitmap.recycle();
                originBitmap = null;
            }

            if (changeBitmap != null) {
                changeBitmap.recycle();
                changeBitmap = null;
            }

            // Thumbnails are moved into discardedBitmaps so that one loop recycles both lists;
            // null entries are skipped.
            discardedBitmaps.addAll(thumbnails);
            thumbnails.clear();

            for (Bitmap bitmap : discardedBitmaps) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

            discardedBitmaps.clear();
        }


    }

    /**
     * Stores the bitmap under "InputOriginBitmap", creating the arguments Bundle if needed.
     * restoreInputBitmap reads it in onCreateView only when no thumbnails were restored. A null
     * bitmap is ignored and leaves any earlier one in place.
     */
    public void setInputBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            Bundle arguments = getArguments();
            if (arguments == null) {
                arguments = new Bundle();
                setArguments(arguments);
            }

            arguments.putParcelable("InputOriginBitmap", bitmap);
        }
    }

    /**
     * Returns a mutable ARGB_8888 copy of the filtered image, falling back to the origin, or null
     * if neither exists. The copy is separate from the bitmaps recycled in onDestroy().
     */
    public Bitmap getResultBitmap(){
        Bitmap bitmap = changeBitmap != null ? changeBitmap : originBitmap;

        return bitmap != null ? bitmap.copy(Bitmap.Config.ARGB_8888,true) : null;
    }

    /**
     * Crops the argument bitmap to a centered square as originBitmap, starts processing and
     * selects type 0. Nothing happens without arguments, the stored bitmap or an attached
     * activity.
     */
    private void restoreInputBitmap() {

        Bundle arguments = getArguments();

        if (arguments != null) {
            Bitmap bitmap = arguments.getParcelable("InputOriginBitmap");

            if (bitmap != null && getActivity() != null) {
                int minSide = Math.min(bitmap.getWidth(), bitmap.getHeight());

                originBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - minSide) / 2, (bitmap.getHeight() - minSide) / 2, minSide, minSide);

                processImage();

                filterType = 0;
                imageHandler.sendMessage(imageHandler.obtainMessage());
            }
        }
    }

    /**
     * Needs an origin bitmap, an activity and built buttons. The wait dialog it shows is dismissed
     * in onDestroy().
     */
    private void processImage() {
        if (originBitmap != null && getActivity() != null && itemsLayout != null) {
            // Indeterminate spinner with an empty title; the reference is kept so onDestroy can
            // dismiss it.
            progressDialog = ProgressDialog.show(getActivity(), "",
                    getString(R.string.wait), true);

            new ImageFilterThread(this).start();
        }
    }

    /**
     * Creates one 68dp square ImageButton per filter type, in list order, each tagged with its
     * type. removeAllViews runs first so that a repeated call does not add duplicates.
     */
    private void buildFilterButtons() {
        itemsLayout.removeAllViews();

        int width = DensityUtil.dpToPx(getActivity(), 68);
        final int padding = DensityUtil.dpToPx(getActivity(), 4);

        // Ten types in display order. The thumbnail at index i pairs with the button at index i in
        // onCreateView and refreshItemMarks.
        ArrayList<Integer> types = new ArrayList<Integer>();

        types.add(0);
        types.add(11);
        types.add(14);
        types.add(16);
        types.add(4);
        types.add(13);
        types.add(10);
        types.add(1);
        types.add(18);
        types.add(6);

        for (int i = 0; i < types.size(); i++) {
            int type = types.get(i);

            ImageButton button = new ImageButton(getActivity());
            button.setTag(type);
            button.setOnClickListener(filterClickListener);
            button.setBackgroundResource(R.drawable.btn_action_bar);
            button.setPadding(padding, padding, padding, padding);
            button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            // Outer margins are set only on the first and last buttons, giving the row 4dp edges.
            if (i == 0) params.leftMargin = padding;
            if (i == types.size() - 1) params.rightMargin = padding;

            button.setLayoutParams(params);

            itemsLayout.addView(button);
        }
    }

    /**
     * The single overlay bitmap shown on the selected button, replaced on each refresh.
     */
    private Bitmap markedBitmap;

    /**
     * Rebuilds every button image. The button whose tag equals filterType gets its thumbnail
     * darkened with a centered check icon, the others get their plain thumbnail, and buttons past
     * the thumbnail count get null.
     */
    final void refreshItemMarks() {

        // The previous overlay is recycled before a new one is drawn, so at most one exists at a
        // time.
        if(markedBitmap != null) markedBitmap.recycle();
        markedBitmap = null;

        if (getActivity() != null) {
            for (int i = 0; i < itemsLayout.getChildCount(); i++) {

                ImageButton button = (ImageButton) itemsLayout.getChildAt(i);
                Bitmap bitmap = i < thumbnails.size() ? thumbnails.get(i) : null;

                // The Integer tag is unboxed and compared with filterType; with filterType -1 no
                // button matches.
                if ((Integer) button.getTag() == filterType && bitmap != null) {
                    // draw mark
                    Bitmap checkIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_small_ok);
                    markedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(markedBitmap);
                    canvas.drawBitmap(bitmap, 0f, 0f, null);
                    // 0x80000000 is half-transparent black drawn over the copied thumbnail.
                    canvas.drawColor(0x80000000);
                    // The icon is centered by integer offsets; an icon larger than the thumbnail
                    // gets negative offsets and is clipped by the canvas.
                    canvas.drawBitmap(checkIcon, (bitmap.getWidth() - checkIcon.getWidth()) / 2, (bitmap.getHeight() - checkIcon.getHeight()) / 2, null);

                    button.setImageBitmap(markedBitmap);

                } else {
                    button.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Passes the bitmap and type to cn.Ragnarok.a.a, adding fixed extra arguments for types 3, 4,
     * 5, 6, 13, 15, 16 and 18 and size-based ones for 12. Any other type, 0 included, gets no
     * extras. For type 12 a 900x600 bitmap gives 300, 300 and 450. Type 13 passes the width as a
     * double.
     */
    Bitmap applyFilter(Bitmap bitmap, int type) {
        switch (type) {
            case 3:
                return cn.Ragnarok.a.a(bitmap, 3, 5);
            case 4:
                return cn.Ragnarok.a.a(bitmap, 4, 5);
            case 5:
                return cn.Ragnarok.a.a(bitmap, 5, 200, 100, 50);
            case 6:
                return cn.Ragnarok.a.a(bitmap, 6, 10);
            case 12: {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                return cn.Ragnarok.a.a(bitmap, 12, width / 3, height / 2, width / 2);
            }
            case 13:
                return cn.Ragnarok.a.a(bitmap, 13, bitmap.getWidth() * 1d);
            case 15:
                return cn.Ragnarok.a.a(bitmap, 15, 1.2d);
            case 16:
                return cn.Ragnarok.a.a(bitmap, 16, 0.6d);
            case 18:
                return cn.Ragnarok.a.a(bitmap, 18, 10, 1);
            default:
                return cn.Ragnarok.a.a(bitmap, type);
        }
    }
}
