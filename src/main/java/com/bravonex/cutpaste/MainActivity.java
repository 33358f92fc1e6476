/*
 * Lets the user cut pieces out of the photo in Contain.bmp and lay them as stickers over a
 * background image. onCreate shows the photo in mainLayout, and startAsync then switches to move
 * mode, where photoTouchListener drags, pinches and rotates it. clickOnCut lays a DrawView over
 * it, and clickOnCrop masks a snapshot with the drawn paths, crops it to the Contain bounds and
 * hands it to cuttingimage. That appends the piece to bitmaps and a thumbnail to stickerViewLayout
 * at the same index. nextactivity then moves to the composition stage, where thumbnails become
 * StickerViews on backgroundLayout. Both touch listeners share the gesture fields.
 */
package com.bravonex.cutpaste;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends Activity {
    /**
     * Toggle for the sticker strip in Done's cut_slide case: 1 means the next press shows the
     * strip and sets 0, and 0 means the next press hides it and sets 1.
     */
    private int cutinimages = 1;
    /**
     * Mode flag for master: 1 means its next press enters move mode through onClick, and 0 means
     * its next press returns to drawing through Draw. clickOnCut and clickOnCrop both set it back
     * to 1.
     */
    private int movec = 1;

    //	Touch Events
    private static HorizontalScrollView stickerScrollView;
    /**
     * touchState is IDLE with no finger down, TOUCH for a one-finger drag, and PINCH once a second
     * finger is down.
     */
    private final int IDLE = 0, TOUCH = 1, PINCH = 2;
    /**
     * Both touch listeners read and write this and the gesture fields below, so a change in one
     * listener's use of them affects the other.
     */
    private int touchState = IDLE;
    /**
     * Layout margins captured at ACTION_DOWN; a one-finger drag adds the raw finger displacement
     * to them instead of accumulating per event.
     */
    private float startX;
    private float startY;
    /**
     * dist0 and distLast hold the finger spacing at ACTION_POINTER_DOWN and are not updated while
     * moving, so every pinch step is measured from that first spacing.
     */
    private float dist0, distx, disty, distCurrent, distLast;
    /**
     * Raw screen position at ACTION_DOWN and the displacement from it; raw coordinates are used
     * because the dragged view moves under the finger.
     */
    private float startEventX, startEventY, diffX, diffY;
    /**
     * Slope of the two-finger line at the second finger's down (m1) and now (m2); see the rotation
     * comment in photoTouchListener.
     */
    private float m1, m2;
    /**
     * wid and high are the layout size at the start of a pinch; dw and dh receive the absolute
     * background margins on ACTION_UP.
     */
    private float wid, high, dw, dh;
    TextView stickerTextView;
    static RelativeLayout mainLayout;
    private RelativeLayout backgroundLayout, cutmain;
    /**
     * Both are sized to the screen in onCreate; the listeners change their left/top margins and
     * width/height and reapply them to mainimage or backgroundLayout.
     */
    private RelativeLayout.LayoutParams mainParam, backParam;
    private RelativeLayout newpic, editingc;
    /**
     * Parallel to the children of stickerViewLayout: index i in both is the same cut piece.
     * cuttingimage appends to both, deleteCutPhoto removes from both and replaceimage replaces in
     * both, so any change must touch both to keep indices aligned.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private ImageView imagec;
    /**
     * Filled from mainLayout's size by init, then Draw shrinks one of them to the snapshot's
     * aspect; addcutphoto sizes new stickers with them.
     */
    private int width1 = 0, height1 = 0;
    private DrawView drawAct;
    private ImageView imagemove, photo;
    public static int nn;
    /**
     * 1 while the eraser overlay is on editingc, 0 otherwise; Done and onBackPressed check it
     * before removing the overlay.
     */
    private int era = 0;

    private AlertDialog alertDialog;

    /**
     * Directory under external storage where changeImgCam asks the camera to write its picture.
     */
    private static String APP_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Camera Photo/";

    /**
     * Request codes let onActivityResult tell a camera result from a gallery pick.
     */
    private static final int CAMERA_REQUEST = 202;
    private static final int GALLERY_REQUEST = 101;

    private PaintView drawingView;
    private Drawable drawable;
    private RelativeLayout compositeImageView;


    private int to_w, to_h;
    /**
     * Index in bitmaps of the piece opened by editcutphoto; doneediting writes the edited bitmap
     * back to this index.
     */
    private int imageselected;
    static int eraserSize = 20;
    static ImageView zoom;
    static boolean cursorVisible;

    //	movementsize
    static int movementSize = 130;
    private Animation leftoutside, leftinside, bottomup, bottomdown;
    private Uri imgUri;
    private LinearLayout stickerViewLayout;
    private ArrayList<StickerView> stickerViewsList;
    private Bitmap backg;
    private ImageView bgimage;
    private SeekBar eraserwidth, movementwidth;
    /**
     * Snapshot of editingc with the eraser overlay, later cropped to the newpic bounds in
     * doneediting.
     */
    private Bitmap resultingImage;


    /**
     * Reads the current size of mainLayout; before the first layout pass both values are 0, so
     * callers such as Draw need a laid-out view.
     */
    protected void init() {
        height1 = mainLayout.getHeight();
        width1 = mainLayout.getWidth();
    }

    /**
     * Position and size of newpic within its parent, captured when the eraser starts; doneediting
     * crops the editingc snapshot with these values.
     */
    private static int picheight, pictop, picleft, picwidth;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which is why these two calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);
        // The camera's file outlives this activity, which the system may recreate meanwhile.
        if (savedInstanceState != null)
            imgUri = savedInstanceState.getParcelable("imgUri");

        stickerTextView = findViewById(R.id.sticker_instruction);
        zoom = findViewById(R.id.zoom);
        imagemove = findViewById(R.id.imagemove);
        stickerViewsList = new ArrayList<StickerView>();
        stickerViewLayout = findViewById(R.id.sticker_view_layout);
        mainLayout = findViewById(R.id.main);
        cutmain = findViewById(R.id.cutmain);
        newpic = findViewById(R.id.newpic);
        editingc = findViewById(R.id.editingc);
        imagec = findViewById(R.id.imageView1);
        stickerScrollView = findViewById(R.id.cutin);
        eraserwidth = findViewById(R.id.eraserwidth);
        movementwidth = findViewById(R.id.movementwidth);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bottomup = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        bottomdown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        leftinside = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_left);
        leftoutside = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_left);
        // Inflated without a parent; it is attached to cutmain only in nextactivity.
        backgroundLayout = (RelativeLayout) inflater.inflate(R.layout.background, null);
        // A touch on the background deselects every sticker and consumes the event by returning
        // true.
        backgroundLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                setCurrentStickerEdit(null);
                return true;
            }
        });
        // mainimage wraps the photo and is the view the photo gestures move, scale and rotate.
        mainimage = (RelativeLayout) inflater.inflate(R.layout.addpic, null);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Both layouts start at the screen's pixel size with margins at 0; the touch listeners
        // later change these same parameter objects.
        mainParam = new RelativeLayout.LayoutParams(width, height);
        backParam = new RelativeLayout.LayoutParams(width, height);
        mainParam.leftMargin = 0;
        mainParam.topMargin = 0;
        mainParam.bottomMargin = 10000;
        mainParam.rightMargin = 10000;
        backParam.leftMargin = 0;
        backParam.topMargin = 0;
        backParam.bottomMargin = 10000;
        backParam.rightMargin = 10000;
        mainimage.setLayoutParams(mainParam);
        photo = mainimage.findViewById(R.id.cp_img);
        bgimage = backgroundLayout.findViewById(R.id.bgimage);
        backgroundLayout.setLayoutParams(backParam);
        // The same bitmap later becomes the background in nextactivity.
        photo.setImageBitmap(Contain.bmp);
        // photo is found inside mainimage's inflated layout; clearing mainimage and re-adding
        // photo leaves photo as its only child.
        mainimage.removeAllViews();
        mainimage.addView(photo);
        mainLayout.removeAllViews();
        mainLayout.addView(mainimage);
        // startAsync does no background work. Its onPostExecute runs on the main thread after
        // onCreate has returned, and that is where move mode is switched on.
        new startAsync().execute();
        // The progress is set before the listener is attached, so movementSize keeps 130 rather
        // than the 135 that progress 50 would give, until the user moves the bar.
        movementwidth.setProgress(50);
        movementwidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to 10 + progress × 2.5 with integer division after the multiply: 0
                // gives 10, 100 gives 260, 33 gives 10 + 8250/100 = 92.
                movementSize = 10 + ((progress * 250) / 100);
            }
        });
        // As with the movement bar, eraserSize stays 20 until the user moves this bar; progress 50
        // itself would give 35.
        eraserwidth.setProgress(50);
        eraserwidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to 10 + progress / 2: 0 gives 10, 100 gives 60, 33 gives 10 +
                // 1650/100 = 26.
                eraserSize = 10 + ((progress * 50) / 100);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera file's Uri so onCreate can restore it if the activity is recreated
        // while the camera app is open.
        outState.putParcelable("imgUri", imgUri);
    }

    /**
     * Empty task used only to run onPostExecute on the main thread after onCreate.
     */
    class startAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Passing the move button's view makes onClick take its imagemove branch and enter
            // move mode.
            onClick(findViewById(R.id.imagemove));
            Log.e("height and width", "   " + mainLayout.getHeight() + "    " + mainLayout.getWidth() / 2);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }

    }

    /**
     * Snapshots mainLayout and fits its aspect into the laid-out size. For a 1080×1920 snapshot
     * with height1 1920, the taller branch gives to_w = 1920 × 1080 / 1920 = 1080 and to_h = 1920.
     * A wider snapshot instead keeps width1 and scales the height. All of this is integer
     * arithmetic.
     */
    public void Draw() {
        init();
        drawable = new BitmapDrawable(getResources(), loadBitmapFromView(mainLayout));
        if (drawable.getIntrinsicHeight() > drawable.getIntrinsicWidth()) {
            width1 = height1 * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
            to_w = height1 * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
            to_h = height1;

        } else {
            height1 = width1 * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            to_w = width1;
            to_h = width1 * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();

        }
        // The new drawing overlay is given the fitted size and added on top of the photo in
        // R.id.main, the same view as mainLayout.
        drawAct = new DrawView(getApplicationContext(), to_w, to_h);
        compositeImageView = findViewById(R.id.main);
        compositeImageView.removeView(drawAct);
        compositeImageView.addView(drawAct);
    }

    /**
     * Shown by clickOnCrop when the selected area is too narrow to crop.
     */
    public void alert() {
        alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        alertDialog.setTitle("Crop Image");
        alertDialog.setMessage("Draw and Crop Photo");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();

            }
        });
        alertDialog.show();
    }

    /**
     * Leaves drawing mode: swaps the crop button for the cut button and removes the drawing
     * overlay.
     */
    public void motion(View view) {
        findViewById(R.id.imageCrop).setVisibility(View.GONE);
        findViewById(R.id.imageCut).setVisibility(View.VISIBLE);
        compositeImageView.removeView(drawAct);
    }

    /**
     * Renders the view as it is now into a new ARGB_8888 bitmap of its current size;
     * Bitmap.createBitmap throws IllegalArgumentException if the view has zero width or height.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Starts a fresh outline: rebuilding mainLayout with only the photo drops any earlier overlay,
     * and Draw then adds a new one.
     */
    public void clickOnCut(View view) {
        movec = 1;
        imagemove.setImageResource(R.drawable.move);
        findViewById(R.id.imageCrop).setVisibility(View.VISIBLE);
        findViewById(R.id.imageCut).setVisibility(View.GONE);
        mainimage.removeAllViews();
        mainLayout.removeAllViews();
        mainimage.addView(photo);
        mainLayout.addView(mainimage);
        Draw();
    }

    /**
     * Cuts the drawn region out of the current screen image and adds it as a new piece.
     */
    public void clickOnCrop(View view) {
        movec = 1;
        stickerScrollView.setVisibility(View.VISIBLE);
        stickerTextView.setVisibility(View.VISIBLE);
        // Making the outline paint transparent before the snapshot keeps the stroke out of the
        // captured photo pixels.
        DrawView.newPaint.setColor(Color.TRANSPARENT);
        drawAct.invalidate();
        Bitmap screen = loadBitmapFromView(mainLayout);
        // Empty transparent bitmap the same size as the snapshot; it receives the mask and then
        // the masked photo.
        Bitmap resultBitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), screen.getConfig());
        Paint mPaint;
        Canvas tempCanvas = new Canvas(resultBitmap);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // A new Paint fills by default, so each drawn path becomes an opaque filled area in the
        // mask.
        for (Pair<Path, Paint> p : drawAct.getPaths())
            tempCanvas.drawPath(p.first, mPaint);
        // SRC_IN keeps snapshot pixels only where the mask is opaque; everything outside the paths
        // stays transparent.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        tempCanvas.drawBitmap(screen, 0, 0, mPaint);
        Matrix matrix = new Matrix();
        // A scale of 1 leaves the matrix as identity; createBitmap just copies the region.
        matrix.postScale(1, 1);
        // Clamping keeps the crop rectangle inside the bitmap, since createBitmap throws for
        // regions that extend past its edges.
        if (Contain.xs < 0) {
            Contain.xs = 0;
        }
        if (Contain.ys < 0) {
            Contain.ys = 0;
        }
        if (Contain.yl > resultBitmap.getHeight()) {
            Contain.yl = resultBitmap.getHeight();
        }
        if (Contain.xl > resultBitmap.getWidth()) {
            Contain.xl = resultBitmap.getWidth();
        }
        // Only the width is tested: xs 100 and xl 104 give 4, so the alert appears instead of a
        // crop.
        if (Contain.xl - Contain.xs > 5) {
            Contain.passed = Bitmap.createBitmap(resultBitmap, Contain.xs, Contain.ys, Contain.xl - Contain.xs, Contain.yl - Contain.ys, matrix, true);
            compositeImageView.removeView(drawAct);
            // Appends the cropped piece to the list and the thumbnail strip.
            cuttingimage(Contain.passed);
            findViewById(R.id.imageDone).setEnabled(true);
            findViewById(R.id.imageCrop).setEnabled(true);
        } else {
            alert();
        }
        // Both branches end by swapping the crop button back to the cut button.
        findViewById(R.id.imageCrop).setVisibility(View.GONE);
        findViewById(R.id.imageCut).setVisibility(View.VISIBLE);

    }

    /**
     * Moves to the composition stage, allowed only when at least one piece exists.
     */
    public void nextactivity(View view) {
        if (stickerViewLayout.getChildCount() > 0) {
            mainLayout.removeAllViews();
            // removeAllViews drops every child of backgroundLayout, including stickers already
            // placed, before bgimage is re-added as its only child.
            backgroundLayout.removeAllViews();
            cutmain.removeAllViews();
            bgimage.setImageBitmap(Contain.bmp);
            backgroundLayout.addView(bgimage);
            cutmain.addView(backgroundLayout);
            bgimage.setOnTouchListener(backgroundTouchListener);
            // Hiding R.id.below also changes what thumbnail taps do in cuttingimage: from now on a
            // tap adds a sticker and a long press opens the editor.
            findViewById(R.id.below).setVisibility(View.GONE);
            findViewById(R.id.belownext).setVisibility(View.VISIBLE);
            findViewById(R.id.belownext).startAnimation(bottomup);
            findViewById(R.id.imagemove).setVisibility(View.GONE);
            stickerScrollView.setVisibility(View.VISIBLE);
            stickerTextView.setVisibility(View.VISIBLE);
            stickerTextView.setText(R.string.sticker_Inst_2);
        } else {

            Toast.makeText(getApplicationContext(), "Crop Atleast one image", Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Shows the backdialog panel; changeImgGal and changeImgCam hide it again.
     */
    public void changeBackground(View view) {
        findViewById(R.id.backdialog).setVisibility(View.VISIBLE);
        findViewById(R.id.backdialog).startAnimation(bottomup);
    }

    private RelativeLayout mainimage;

    /**
     * Each press alternates modes: with movec 1 it enters move mode and sets 0, and with movec 0
     * it rebuilds the drawing overlay and sets 1.
     */
    public void master(View view) {
        if (movec == 1) {
            onClick(view);
            movec = 0;
        } else {
            Draw();
            imagemove.setImageResource(R.drawable.move);
            findViewById(R.id.imageCrop).setVisibility(View.VISIBLE);
            findViewById(R.id.imageCut).setVisibility(View.GONE);
            movec = 1;
        }
    }

    /**
     * Only the move button's id is handled; a view with any other id changes nothing.
     */
    @SuppressLint("NewApi")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imagemove:
                imagemove.setImageResource(R.drawable.move_onclick);
                findViewById(R.id.imageCrop).setVisibility(View.GONE);
                findViewById(R.id.imageCut).setVisibility(View.VISIBLE);
                mainLayout.removeAllViews();
                mainimage.removeAllViews();
                mainimage.addView(photo);
                mainLayout.addView(mainimage);
                // The photo's drag, pinch and rotate handling is attached only here.
                photo.setOnTouchListener(photoTouchListener);
                break;

        }
    }

    /**
     * Handles drag, pinch and rotation of the photo. The action switch runs once per pointer
     * inside the loop, so with two fingers the pinch block runs twice per event. Because it sets
     * the size from wid rather than adding to it, the second run gives the same result.
     */
    View.OnTouchListener photoTouchListener = new View.OnTouchListener() {
        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Displacement is reset on every event, so only the ACTION_MOVE that sets it uses it.
            diffX = diffY = 0;
            float fingerDistance = 0;

            int pointerCount = event.getPointerCount();
            float x1 = 0, y1 = 0, x2 = 0, y2 = 0;
            for (int j = 0; j < pointerCount; ++j) {
                int pointerId = event.getPointerId(j);
                // Only pointer ids 0 and 1 are tracked; a third finger's position is ignored.
                if (pointerId == 0) {
                    x1 = event.getX(j);
                    y1 = event.getY(j);
                } else if (pointerId == 1) {
                    x2 = event.getX(j);
                    y2 = event.getY(j);
                }
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchState = TOUCH;
                        startX = mainParam.leftMargin;
                        startY = mainParam.topMargin;
                        wid = mainParam.width;
                        high = mainParam.height;
                        startEventX = event.getRawX();
                        startEventY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (pointerCount == 1) {
                            if (pointerId == 0) {
                                // Example: down at raw (300, 500) with margins 0, then a move to
                                // (340, 470), gives leftMargin 40 and topMargin -30.
                                diffX = event.getRawX() - startEventX;
                                diffY = event.getRawY() - startEventY;
                                mainParam.leftMargin = (int) (startX + diffX);
                                mainParam.topMargin = (int) (startY + diffY);
                                mainimage.setLayoutParams(mainParam);
                            }
                        } else if (j == 1 && pointerCount != 1) {
                            // The rotation uses the angle between two lines, atan((m2 - m1) / (1 +
                            // m1 * m2)), where m1 is the slope of the finger pair when the second
                            // finger went down and m2 is its slope now. For example, m1 = 0 and m2
                            // = 1 gives atan(1) = 45 degrees, which is added to the current
                            // rotation. The slopes are float divisions, so a vertical pair (x2 ==
                            // x1) yields an infinite slope instead of an exception. The points
                            // come in the view's own rotated frame, so once the rotation has caught
                            // up with the fingers the angle is 0 and holding them still adds nothing.
                            m2 = (y2 - y1) / (x2 - x1);
                            float angle = (float) Math.toDegrees(Math.atan((m2 - m1) / (1 + m1 * m2)));
                            mainimage.setRotation(mainimage.getRotation() + angle);
                        }
                        // Width and height grow by the same pixel count, not proportionally. If
                        // the fingers go from 200 px apart to 300 px, a 1080×1920 view becomes
                        // 1180×2020.
                        if (touchState == PINCH) {
                            distx = event.getX(0) - event.getX(1);
                            disty = event.getY(0) - event.getY(1);
                            distCurrent = (float) Math.sqrt(distx * distx + disty * disty);
                            fingerDistance = distCurrent - distLast;
                            mainParam.width = ((int) (wid + fingerDistance));
                            mainParam.height = ((int) (high + fingerDistance));
                            mainimage.setLayoutParams(mainParam);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Storing the final margins makes the next drag start from where the view
                        // was left.
                        touchState = IDLE;
                        startX = mainParam.leftMargin;
                        startY = mainParam.topMargin;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // The slope is taken only at j == 1, when both fingers' coordinates have
                        // been read in this pass of the loop.
                        if (j == 1 && pointerCount != 1)
                            m1 = (y2 - y1) / (x2 - x1);
                        touchState = PINCH;
                        // Spacing uses pointer indices 0 and 1; it becomes the base for later
                        // pinch steps.
                        distx = event.getX(0) - event.getX(1);
                        disty = event.getY(0) - event.getY(1);
                        dist0 = (float) Math.sqrt(distx * distx + disty * disty);
                        distLast = dist0;

                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Committing the pinched size as the new base lets a later pinch continue
                        // from it rather than from the original size.
                        if (touchState == PINCH) {
                            wid = mainParam.width;
                            high = mainParam.height;
                        }
                        touchState = TOUCH;
                        break;

                }
            }
            mainLayout.invalidate();
            return false;
        }
    };

    /**
     * Same gesture scheme as the photo listener, applied to backgroundLayout through backParam.
     */
    View.OnTouchListener backgroundTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float fingerDistance = 0;
            float x2 = 0;
            float x1 = 0;
            float y1 = 0;
            float y2 = 0;
            int pointerCount = event.getPointerCount();
            for (int j = 0; j < pointerCount; ++j) {
                int pointerId = event.getPointerId(j);
                if (pointerId == 0) {
                    x1 = event.getX(j);
                    y1 = event.getY(j);
                } else if (pointerId == 1) {
                    x2 = event.getX(j);
                    y2 = event.getY(j);
                }
                // Every touch on the background deselects all stickers.
                setCurrentStickerEdit(null);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchState = TOUCH;
                        startX = backParam.leftMargin;
                        startY = backParam.topMargin;
                        wid = backParam.width;
                        high = backParam.height;
                        startEventX = event.getRawX();
                        startEventY = event.getRawY();
                        diffX = diffY = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (pointerCount == 1) {
                            if (pointerId == 0) {
                                diffX = event.getRawX() - startEventX;
                                diffY = event.getRawY() - startEventY;
                                backParam.leftMargin = (int) (startX + diffX);
                                backParam.topMargin = (int) (startY + diffY);
                                backgroundLayout.setLayoutParams(backParam);
                            }
                        } else if (j == 1 && pointerCount != 1) {
                            // As for the photo: measured in the rotated frame, so it settles.
                            m2 = (y2 - y1) / (x2 - x1);

                            float angle = (float) Math.toDegrees(Math.atan((m2 - m1) / (1 + m1 * m2)));
                            backgroundLayout.setRotation(backgroundLayout.getRotation() + angle);
                        }
                        if (touchState == PINCH) {
                            distx = event.getX(0) - event.getX(1);
                            disty = event.getY(0) - event.getY(1);
                            distCurrent = (float) Math.sqrt(distx * distx + disty * disty);
                            fingerDistance = distCurrent - distLast;
                            // Width grows in proportion to the view's aspect so the shape is kept.
                            // For a 1080×1920 view and fingerDistance 100, width grows by 56.25
                            // (truncated by the int cast) while height grows by 100.
                            backParam.width = (int) (wid + ((v.getWidth() * fingerDistance) / v.getHeight()));
                            backParam.height = ((int) (high + fingerDistance));
                            backgroundLayout.setLayoutParams(backParam);

                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        startX = backParam.leftMargin;
                        startY = backParam.topMargin;
                        // The absolute values of the final margins are stored, so a margin of -40
                        // gives 40.
                        dw = startX;
                        dh = startY;
                        if (dw < 0)
                            dw = -dw;
                        if (dh < 0)
                            dh = -dh;
                        touchState = IDLE;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (j == 1 && pointerCount != 1)
                            m1 = (y2 - y1) / (x2 - x1);

                        touchState = PINCH;
                        distx = event.getX(0) - event.getX(1);
                        disty = event.getY(0) - event.getY(1);
                        dist0 = (float) Math.sqrt(distx * distx + disty * disty);
                        distLast = dist0;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        if (touchState == PINCH) {
                            wid = backParam.width;
                            high = backParam.height;
                        }
                        touchState = TOUCH;
                        break;
                }
            }
            cutmain.invalidate();
            return false;
        }
    };

    /**
     * Appends the piece to bitmaps and its thumbnail to the strip at the same index. While
     * R.id.below is visible (cut stage), a tap opens the editor and a long press asks to delete.
     * After nextactivity hides it, a tap places a sticker and a long press opens the editor.
     */
    public void cuttingimage(Bitmap passed) {
        bitmaps.add(passed);
//		For Cutin Images
        ImageView imageView = (ImageView) this.getLayoutInflater().inflate(R.layout.sticker_layout, null);
        imageView.setImageBitmap(passed);
        stickerViewLayout.addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at tap time rather than captured, so it stays correct
                // after earlier thumbnails are deleted and the children shift.
                int index = stickerViewLayout.indexOfChild(v);
                if (findViewById(R.id.below).getVisibility() == View.VISIBLE) {
                    editcutphoto(index);
                } else {
                    addcutphoto(index);
                }
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int index = stickerViewLayout.indexOfChild(v);
                if (findViewById(R.id.below).getVisibility() == View.VISIBLE) {
                    deleteCutPhoto(index);
                } else {
                    editcutphoto(index);
                }
                return true;
            }
        });

    }

    /**
     * Confirms with the piece as the dialog icon; Yes removes it from the strip and the list at
     * the same index, keeping them aligned.
     */
    public void deleteCutPhoto(final int index) {
        Resources resources = getResources();
        BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmaps.get(index));
        new AlertDialog.Builder(this).setTitle("Delete").setMessage("Do you want to delete this?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        stickerViewLayout.removeViewAt(index);
                        bitmaps.remove(index);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).setIcon(bitmapDrawable).show();
    }

    /**
     * Swaps the main panel for the editing panel, shows the piece in imagec and remembers its
     * index for doneediting.
     */
    @SuppressLint("NewApi")
    public void editcutphoto(final int index) {
        findViewById(R.id.mainactivity).setVisibility(View.GONE);
        findViewById(R.id.newactivity).setVisibility(View.VISIBLE);
        findViewById(R.id.newactivity).startAnimation(bottomup);
        imagec.setImageBitmap(bitmaps.get(index));
        imageselected = index;
    }

    /**
     * The sticker fills backgroundLayout, while the size and offset passed with its bitmap come
     * from width1 and height1. For example, 1080×1920 gives a left margin of 360 and a top margin
     * of 640.
     */
    public void addcutphoto(int index) {
        StickerView stickerView = new StickerView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width1, height1);
        layoutParams.leftMargin = width1 / 3;
        layoutParams.topMargin = height1 / 3;
        RelativeLayout.LayoutParams stickerViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        stickerView.setBitmap(bitmaps.get(index), layoutParams);
        backgroundLayout.addView(stickerView, stickerViewParams);
        stickerViewsList.add(stickerView);
        setStickerViewListener(stickerView);
    }

    /**
     * Delete asks for confirmation, edit makes the sticker the only selected one, and top removes
     * and re-adds it. In a RelativeLayout the last child is drawn above the others.
     */
    public void setStickerViewListener(final StickerView stickerView) {
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick(final StickerView stickerView) {
                deleteStickerView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerInEdit) {
                setCurrentStickerEdit(stickerInEdit);
            }

            @Override
            public void onTop(StickerView stickerView) {
                backgroundLayout.removeView(stickerView);
                backgroundLayout.addView(stickerView);
            }
        });
    }

    /**
     * Selects the given sticker and deselects every other one in stickerViewsList; null deselects
     * all.
     */
    private void setCurrentStickerEdit(StickerView newStickerInEdit) {
        if (newStickerInEdit != null)
            newStickerInEdit.setInEdit(true);
        for (StickerView singleSticker : stickerViewsList) {
            if (singleSticker != newStickerInEdit)
                if (singleSticker.isInEdit()) {
                    singleSticker.setInEdit(false);
                }
        }
    }

    /**
     * Confirms with the sticker's bitmap as icon; Yes removes it both from the layout and from
     * stickerViewsList.
     */
    public void deleteStickerView(final StickerView stickerView) {
        Resources resources = getResources();
        BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, stickerView.getmBitmap());
        new AlertDialog.Builder(this).setTitle("Delete").setMessage("Do you want to delete this?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        backgroundLayout.removeView(stickerView);
                        stickerViewsList.remove(stickerView);

                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).setIcon(bitmapDrawable).show();
    }

    /**
     * Opens the image picker; the result comes back through onActivityResult with GALLERY_REQUEST.
     */
    public void changeImgGal(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, GALLERY_REQUEST);
        findViewById(R.id.backdialog).setVisibility(View.GONE);
    }

    /**
     * Decodes the new background in RGB_565, which uses half the memory of ARGB_8888 and has no
     * alpha. A gallery result is read through the content resolver, and a camera result from the
     * file named in imgUri. A cancelled or unknown result, or a failed decode, shows the same
     * toast.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            try {
                InputStream inputStream = getContentResolver().openInputStream(uri);
                backg = BitmapFactory.decodeStream(inputStream, null, bmpFactoryOptions);
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                backg = null;
            }
            if (backg != null) {
                bgimage.setImageBitmap(backg);
            } else {
                Toast.makeText(getApplicationContext(), "Image could not be loaded..", Toast.LENGTH_LONG).show();

            }
        } else if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            // imgUri was set by changeImgCam before launching the camera, or restored in onCreate
            // after recreation.
            backg = BitmapFactory.decodeFile(imgUri.getPath(), bmpFactoryOptions);
            if (backg != null) {
                bgimage.setImageBitmap(backg);
            } else {
                Toast.makeText(getApplicationContext(), "Image could not be loaded..", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Image could not be loaded..", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * From the main panel, Back behaves normally. From the editing panel, it closes the panel
     * without saving, clears the eraser paths and removes the eraser overlay. If neither panel is
     * visible, nothing happens.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.mainactivity).getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else if (findViewById(R.id.newactivity).getVisibility() == View.VISIBLE) {
            findViewById(R.id.newactivity).setVisibility(View.GONE);
            findViewById(R.id.newactivity).startAnimation(bottomdown);
            findViewById(R.id.mainactivity).setVisibility(View.VISIBLE);
            if ((drawingView != null)) {
                drawingView.removeAllPaths();
            }
            // Like doneediting, Back ends the eraser: its overlay and bar go, so the next edit
            // starts without them.
            if (era == 1) {
                editingc.removeView(drawingView);
                findViewById(R.id.scroolbar).setVisibility(View.INVISIBLE);
                era = 0;
            }

        }
    }

    /**
     * Replaces a piece in both the list and its thumbnail, keeping the two aligned by index.
     */
    @SuppressLint("NewApi")
    public void replaceimage(Bitmap resl, int imgIndex) {
        bitmaps.set(imgIndex, resl);
        ImageView imageView = (ImageView) stickerViewLayout.getChildAt(imgIndex);
        imageView.setImageBitmap(resl);

    }

    /**
     * Puts a new PaintView on editingc and records newpic's bounds, which doneediting later uses
     * to crop the snapshot.
     */
    public void eraser() {
        drawable = new BitmapDrawable(getResources(), loadBitmapFromView(newpic));
        drawingView = new PaintView(getApplicationContext());
        compositeImageView = findViewById(R.id.editingc);
        picheight = newpic.getHeight();
        picwidth = newpic.getWidth();
        pictop = newpic.getTop();
        picleft = newpic.getLeft();
        Log.e("main", "pic h" + picheight + "    pic w" + picwidth + "   pic top" + pictop + "    pic left" + picleft);
        Log.e("main", "edit h" + findViewById(R.id.editingc).getHeight() + "    pic w" + findViewById(R.id.editingc).getWidth() + "   pic top" + findViewById(R.id.editingc).getTop() + "    pic left" + findViewById(R.id.editingc).getLeft());
        compositeImageView.removeView(drawingView);
        compositeImageView.addView(drawingView);
        Log.e("", "orientation" + newpic.getChildCount());
    }

    /**
     * Works in place and returns the same bitmap. Only pixels exactly equal to opaque white match,
     * and the loop stops one row short, so the bottom row is never examined. A white pixel at (5,
     * 5) clears (3, 3), (4, 4), (5, 5), (6, 6) and (7, 7). At (1, 1) only (1, 1), (2, 2) and (3,
     * 3) are cleared. Pixels cleared ahead are later read as transparent, so clearing never
     * cascades.
     */
    public static Bitmap eraseWhitePixels(Bitmap b) {
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight() - 1; y++) {
                int p1 = b.getPixel(x, y);
                // Each opaque white pixel becomes transparent, together with its diagonal
                // neighbours at offsets 1 and 2 whenever they lie inside the bitmap.
                if (p1 == Color.WHITE) {
                    if (y >= 2 && x >= 2) {
                        b.setPixel(x - 2, y - 2, Color.TRANSPARENT);
                        b.setPixel(x - 1, y - 1, Color.TRANSPARENT);
                        b.setPixel(x, y, Color.TRANSPARENT);
                    }
                    b.setPixel(x, y, Color.TRANSPARENT);
                    if (b.getHeight() > y + 2 && b.getWidth() > x + 2) {
                        b.setPixel(x + 2, y + 2, Color.TRANSPARENT);
                        b.setPixel(x + 1, y + 1, Color.TRANSPARENT);
                        b.setPixel(x, y, Color.TRANSPARENT);
                    }
                } else
                    b.setPixel(x, y, p1);
            }
        }
        return b;
    }

    /**
     * Dispatches the editing-panel and strip buttons by view id.
     */
    public void Done(View view) {
        switch (view.getId()) {
            case R.id.cut_slide:
                if (cutinimages == 1) {
                    cutinimages = 0;
                    stickerScrollView.setVisibility(View.VISIBLE);
                    stickerTextView.setVisibility(View.VISIBLE);
                    stickerScrollView.startAnimation(leftinside);
                } else if (cutinimages == 0) {
                    cutinimages = 1;
                    stickerScrollView.setVisibility(View.GONE);
                    stickerTextView.setVisibility(View.GONE);
                    stickerScrollView.startAnimation(leftoutside);
                }
                break;

            case R.id.reset:
                // Clears the eraser strokes but keeps the overlay in place.
                if ((drawingView != null)) {
                    drawingView.removeAllPaths();
                }
                break;

            case R.id.doneediting:
                findViewById(R.id.newactivity).setVisibility(View.GONE);
                findViewById(R.id.newactivity).startAnimation(bottomdown);
                findViewById(R.id.mainactivity).setVisibility(View.VISIBLE);
                findViewById(R.id.scroolbar).setVisibility(View.INVISIBLE);
                Bitmap resl;
                // With the eraser on, the cursor is hidden before the snapshot of editingc, and
                // the overlay, expected at child index 1, is then removed. The snapshot is cropped
                // to newpic's bounds, and pure-white pixels are made transparent.
                if (era == 1) {
                    cursorVisible = false;
                    drawingView.drawCursor(null);
                    resultingImage = loadBitmapFromView(editingc);
                    Log.e("doneediting", " " + editingc.getChildCount());
                    if (editingc.getChildCount() > 1) {
                        editingc.removeViewAt(1);
                    }
                    resultingImage = Bitmap.createBitmap(resultingImage, picleft, pictop, picwidth, picheight);
                    resl = eraseWhitePixels(resultingImage);
                    era = 0;
                } else {
                    // Without the eraser, the piece is simply re-captured from newpic as shown.
                    resl = loadBitmapFromView(newpic);
                }
                // The result replaces the piece in the list and the strip, and the editor preview
                // shows it.
                replaceimage(resl, imageselected);
                imagec.setImageBitmap(resl);
                if ((drawingView != null)) {
                    drawingView.removeAllPaths();
                }
                break;

            case R.id.eraser:
                // call draw eraser
                if (era == 0) {
                    era = 1;
                    cursorVisible = true;
                    findViewById(R.id.scroolbar).setVisibility(View.VISIBLE);
                    eraser();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Names the file "img" followed by day, month, year, a hyphen, and hours, minutes and seconds,
     * plus ".jpg"; two captures within the same second get the same name. The Uri is kept in
     * imgUri for onActivityResult.
     */
    @SuppressLint("SimpleDateFormat")
    public void changeImgCam(View view) {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        new File(APP_FILE_PATH).mkdirs();
        String fileName;

        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy-HHmmss");
        fileName = "img" + sdf.format(new Date()) + ".jpg";
        imgUri = Uri.fromFile(new File(APP_FILE_PATH + fileName));
        i.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        startActivityForResult(i, CAMERA_REQUEST);
        findViewById(R.id.backdialog).setVisibility(View.GONE);
    }

    /**
     * Static, so the snapshot stays reachable after this activity starts EffectActivity.
     */
    static Bitmap effectbitmap;

    /**
     * Clears the sticker selection before capturing cutmain, then opens EffectActivity; ids other
     * than R.id.effects do nothing.
     */
    public void coloreffect(View view) {
        switch (view.getId()) {

            case R.id.effects:
                setCurrentStickerEdit(null);
                effectbitmap = loadBitmapFromView(cutmain);
                Intent intent = new Intent(MainActivity.this, EffectActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
