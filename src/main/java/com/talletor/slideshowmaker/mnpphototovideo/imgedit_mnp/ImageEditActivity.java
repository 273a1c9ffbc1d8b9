/*
 * Runs a square photo editor for an image whose URI arrives in the "ImageUri" extra. The image is
 * fitted to a screen-width square over a blurred, center-cropped copy of itself. The user can
 * replace the background with a color or pattern, change padding by buttons or pinch, rotate,
 * crop, and add emoji or text stickers. Each tool handler switches which panels are visible: the
 * save layout, crop view, pattern list and emoji grid. Saving checks whether the crop view is
 * showing, writes either the crop output or a snapshot of the save layout to the MediaStore, and
 * returns its URI in the "Uri" extra.
 */
package com.talletor.slideshowmaker.mnpphototovideo.imgedit_mnp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.oginotihiro.cropview.CropUtil;
import com.oginotihiro.cropview.CropView;
import com.oginotihiro.cropview.RotateBitmap;
import com.talletor.slideshowmaker.mnpphototovideo.AdHelper;
import com.talletor.slideshowmaker.mnpphototovideo.R;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The public handlers that take a View and return void match the signature of layout click
 * callbacks. Each one hides the panels it does not use before doing its own work.
 */
public class ImageEditActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this instance and is reachable from other classes through the class
     * name.
     */
    public static ImageView editImageView;
    RelativeLayout saveLayout;
    TextView saveButton;
    RecyclerView patternList;
    GridView emojiGrid;
    ImageView backView;
    private String appName = "InstraFitter";
    private String folderPath = "/" + appName;
    SharedPreferences prefs, statePrefs;
    SharedPreferences.Editor prefsEditor, stateEditor;
    /**
     * A running count of how many times the editor has been opened, kept in this activity's
     * preferences under "counter".
     */
    int counter;
    CharSequence[] qualityOptions = {"Same Quality", "Standard", "Normal"};
    /**
     * The accumulated pinch scale, starting at 1. It is never reset, so each pinch continues from
     * where the last one left off.
     */
    private float scaleFactor = 1;
    private int screenWidthPx;
    /**
     * The side length in pixels of the square image view, equal to the system screen width.
     */
    private int imageSizePx;
    /**
     * The same side length in dp. At 480 dpi, a 1080 px width gives 1080 / 3 = 360 dp.
     */
    private float imageSizeDp;
    /**
     * Half of imageSizeDp, for example 180 for a 360 dp image. It is the padding at scale 1 in the
     * pinch formula.
     */
    float paddingUnit;
    private ScaleGestureDetector scaleDetector;
    ImageRecyclerAdapter patternAdapter;
    EmojiGridAdapter emojiAdapter;
    ArrayList<String> fontNames;
    int gridColumns = 3;

    /**
     * Pattern resources handed to the pattern adapter. Index 0 holds 0 rather than a drawable id.
     */
    int[] patternIds = {
            0,
            R.drawable.patten_1,
            R.drawable.patten_2,
            R.drawable.patten_3,
            R.drawable.patten_4,
            R.drawable.patten_5,
            R.drawable.patten_6,
            R.drawable.patten_7
    };
    /**
     * The emoji grid's click position indexes this array directly, so the grid order and this
     * order must match.
     */
    int[] emojiIds = {
            R.drawable.i001,
            R.drawable.i002,
            R.drawable.i003,
            R.drawable.i004,
            R.drawable.i005,
            R.drawable.i006,
            R.drawable.i007,
            R.drawable.i008,
            R.drawable.i009,
            R.drawable.i010,
            R.drawable.i011,
            R.drawable.i012,
            R.drawable.i013,
            R.drawable.i014,
            R.drawable.i015,
            R.drawable.i016,
            R.drawable.i017,
            R.drawable.i018,
            R.drawable.i019,
            R.drawable.i020,
            R.drawable.i021,
            R.drawable.i022,
            R.drawable.i023,
            R.drawable.i024,
            R.drawable.i025,
            R.drawable.i026,
            R.drawable.i027,
            R.drawable.i028,
            R.drawable.i029,
            R.drawable.i030,
            R.drawable.i031,
            R.drawable.i032,
            R.drawable.i033,
            R.drawable.i034,
            R.drawable.i035,
            R.drawable.i036,
            R.drawable.i037,
            R.drawable.i038,
            R.drawable.i039,
            R.drawable.i040,
            R.drawable.i041,
            R.drawable.i042,
            R.drawable.i043,
            R.drawable.i044,
            R.drawable.i045,
            R.drawable.i046,
            R.drawable.i047,
            R.drawable.i048,
            R.drawable.i049,
            R.drawable.i050,
            R.drawable.i051,
            R.drawable.i052,
            R.drawable.i053,
            R.drawable.i054,
            R.drawable.i055,
            R.drawable.i056,
            R.drawable.i057,
            R.drawable.i058,
            R.drawable.i059,
            R.drawable.i060,
            R.drawable.i061,
            R.drawable.i062,
            R.drawable.i063,
            R.drawable.i064,
            R.drawable.i065,
            R.drawable.i067,
            R.drawable.i068
    };

    private StickerView stickerView;
    /**
     * Written by the crop worker thread and then read in the runnable that thread posts to the UI
     * thread.
     */
    private Bitmap croppedBitmap;
    /**
     * The chosen text-sticker color. 0 means no color was picked, and the sticker keeps its
     * default paint color.
     */
    private int textColor;
    /**
     * Stays null until a font is picked. Both values are fields, so a later text sticker reuses
     * the last color and font chosen.
     */
    private Typeface textTypeface;
    CropView cropView;
    /**
     * Read from the "okSure" preference, which defaults to true when absent. That makes the
     * counter below go up on each creation unless false was stored.
     */
    boolean okSureFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_edit_main);
        stickerView = findViewById(R.id.sticker_view);
        cropView = findViewById(R.id.cropView);
        // Both preference handles come from the same getPreferences file, so "counter" and
        // "okSure" live side by side.
        prefs = getPreferences(Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        statePrefs = getPreferences(Context.MODE_PRIVATE);
        stateEditor = statePrefs.edit();
        okSureFlag = statePrefs.getBoolean("okSure", true);

        if (okSureFlag) {
            counter = prefs.getInt("counter", 0);
            counter++;
            prefsEditor.putInt("counter", counter);
            // commit writes synchronously, so the new count is stored before the rest of the setup
            // runs.
            prefsEditor.commit();
        }
        editImageView = findViewById(R.id.imageView1);
        imageSizePx = getScreenWidth();

        float px = Math.round(imageSizePx / 1);
        float logicalDensity = getResources().getDisplayMetrics().density;
        // Converts the pixel width to dp by dividing by densityDpi / 160, the ratio of pixels to
        // dp.
        imageSizeDp = px / (getResources().getDisplayMetrics().densityDpi / 160f);
        paddingUnit = imageSizeDp / 2;
        saveLayout = findViewById(R.id.saveLayout);
        saveButton = findViewById(R.id.bt_save);
        screenWidthPx = getScreenWidth();
        // Throws if the launching intent carries no extras. The editor needs the "ImageUri" extra
        // to be present.
        Uri image = getIntent().getExtras().getParcelable("ImageUri");
        // Makes the image view a square with the screen's width on each side.
        editImageView.setLayoutParams(new RelativeLayout.LayoutParams(imageSizePx, imageSizePx));
        editImageView.setBackgroundColor(getResources().getColor(R.color.white));
        editImageView.setPadding(0, 0, 0, 0);
        editImageView.setImageURI(image);
        // The crop view gets the same URI, with aspectX and aspectY set to 1.
        cropView.source = image;
        cropView.aspectX = 1;
        cropView.aspectY = 1;
        if (cropView.source != null) {
            // The file is used only to read the EXIF rotation, so the crop view shows the photo
            // upright.
            File file = CropUtil.getFromMediaUri(this, cropView.source);
            InputStream stream = null;
            try {
                // A sample size above 1 makes the decoder return a smaller image, which lowers the
                // memory needed for large photos.
                cropView.sampleSize = CropUtil.calculateBitmapSampleSize(this, cropView.source);
                stream = getContentResolver().openInputStream(cropView.source);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = cropView.sampleSize;
                cropView.setImageRotateBitmap(new RotateBitmap(
                        BitmapFactory.decodeStream(stream, null, options),
                        CropUtil.getExifRotation(file)));
            } catch (IOException | OutOfMemoryError e) {
                // the crop view simply stays empty if the image can't be loaded
            } finally {
                CropUtil.closeSilently(stream);
            }
        }
        // Pinch gestures go through onTouchEvent to PinchScaleListener, which turns them into
        // image padding.
        scaleDetector = new ScaleGestureDetector(this, new PinchScaleListener());
        patternList = findViewById(R.id.recyclerview);
        emojiGrid = findViewById(R.id.emoji_recycler);
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(ImageEditActivity.this, LinearLayoutManager.HORIZONTAL, false);
        patternList.setLayoutManager(horizontalLayoutManager);
        patternAdapter = new ImageRecyclerAdapter(ImageEditActivity.this, patternIds);
        emojiAdapter = new EmojiGridAdapter(ImageEditActivity.this, emojiIds);
        patternList.setAdapter(patternAdapter);
        emojiGrid.setAdapter(emojiAdapter);

        emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Drawable drawable = ContextCompat.getDrawable(ImageEditActivity.this, emojiIds[position]);
                stickerView.addSticker(new DrawableSticker(drawable));
                // The grid closes after each pick, so EmojiClicked must open it again for every
                // further emoji.
                emojiGrid.setVisibility(View.GONE);
            }
        });
        stickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the sticker view unlocks it so stickers can be moved. Every tool handler
                // locks it again.
                stickerView.setLocked(false);
            }
        });
        backView = findViewById(R.id.back_view);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The startup state matches BlurClicked: stickers locked, save layout shown and crop view
        // hidden.
        stickerView.setLocked(true);
        saveLayout.setVisibility(View.VISIBLE);
        cropView.setVisibility(View.GONE);
        // Resets the selected position, which is a static field shared with the pattern adapter,
        // to 0.
        ImageRecyclerAdapter.selectedPosition = 0;
        screenWidthPx = getScreenWidth();
        Bitmap bitmap = null;
        try {
            // Loads the full-size bitmap a second time, this time for the blurred background. The
            // cropped preview above used a sampled decode.
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), getIntent().getExtras().getParcelable("ImageUri"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An image that cannot be read leaves nothing to edit, so the editor closes with a message.
        if (bitmap == null) {
            Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Takes the largest centered square. For 4000x3000, x = 2000 - 1500 = 500 and the crop is
        // 3000x3000. For 3000x4000, y = 500 in the branch below.
        if (bitmap.getWidth() >= bitmap.getHeight()) {

            bitmap = Bitmap.createBitmap(
                    bitmap,
                    bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                    0,
                    bitmap.getHeight(),
                    bitmap.getHeight()
            );

        } else {

            bitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                    bitmap.getWidth(),
                    bitmap.getWidth()
            );
        }
        // The blurred square goes behind the image, so it shows in any padding around the photo.
        editImageView.setBackgroundDrawable(new BitmapDrawable(getResources(), blurBitmap(bitmap)));
        // nextInt(2) returns 0 or 1, so an ad shows on about half of all openings.
        if (new Random().nextInt(2) == 1) {
            AdHelper.showAd();
        }
    }

    /**
     * "yes" leaves the photo editor; "no" only closes the dialog.
     */
    public void OnBack(View view) {
        // Asks for confirmation before closing the editor.
        new AlertDialog.Builder(this)
                .setTitle("Are you sure want to back?")
                .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton("no", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }
    /**
     * Restores the blurred-photo background by repeating the startup decode, center crop and blur
     * on the original URI. This discards any chosen color or pattern.
     */
    public void BlurClicked(View view) {
        stickerView.setLocked(true);
        patternList.setVisibility(View.GONE);
        saveLayout.setVisibility(View.VISIBLE);
        cropView.setVisibility(View.GONE);
        ImageRecyclerAdapter.selectedPosition = 0;
        screenWidthPx = getScreenWidth();
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), getIntent().getExtras().getParcelable("ImageUri"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An image that cannot be read any more leaves the background as it is.
        if (bitmap == null) {
            Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            return;
        }
        if (bitmap.getWidth() >= bitmap.getHeight()) {

            bitmap = Bitmap.createBitmap(
                    bitmap,
                    bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                    0,
                    bitmap.getHeight(),
                    bitmap.getHeight()
            );

        } else {

            bitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                    bitmap.getWidth(),
                    bitmap.getWidth()
            );
        }
        editImageView.setBackgroundDrawable(new BitmapDrawable(getResources(), blurBitmap(bitmap)));

    }

    /**
     * Opens a color wheel. On "ok", the picked color replaces the image view's background, and the
     * pattern selection is reset to 0.
     */
    public void ColorClicked(View view) {
        stickerView.setLocked(true);
        patternList.setVisibility(View.GONE);
        saveLayout.setVisibility(View.VISIBLE);
        cropView.setVisibility(View.GONE);
        emojiGrid.setVisibility(View.GONE);
        // The density value sets how many color steps the wheel draws.
        ColorPickerDialogBuilder.with(ImageEditActivity.this)
                .setTitle("Choose color").wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {

                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(int selectedColor) {
                        editImageView.setBackgroundColor(selectedColor);
                        ImageRecyclerAdapter.selectedPosition = 0;
                    }
                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build().show();
    }

    /**
     * Rotates only the foreground bitmap by 90 degrees counter-clockwise. Width and height swap,
     * so a 1000x800 image becomes 800x1000.
     */
    public void RotateClicked(View view) {
        saveLayout.setVisibility(View.VISIBLE);
        cropView.setVisibility(View.GONE);
        stickerView.setLocked(true);
        emojiGrid.setVisibility(View.GONE);
        patternList.setVisibility(View.GONE);
        int imageWidth;
        int imageHeight;
        Drawable drawable = editImageView.getDrawable();
        // The cast requires the image view to hold a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Matrix matrix = new Matrix();
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        matrix.postRotate(-90);
        // The filter flag turns on bilinear filtering for the transformed pixels.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight, matrix, true);
        editImageView.setImageBitmap(rotatedBitmap);
    }

    /**
     * Only shows the horizontal pattern strip. Applying a pattern is left to the pattern adapter.
     */
    public void PatternClicked(View view) {
        saveLayout.setVisibility(View.VISIBLE);
        cropView.setVisibility(View.GONE);
        stickerView.setLocked(true);
        patternList.setVisibility(View.VISIBLE);
        emojiGrid.setVisibility(View.GONE);
    }

    /**
     * Shows the emoji grid. A tap on an emoji adds it as a sticker and hides the grid again.
     */
    public void EmojiClicked(View view) {
        stickerView.setLocked(true);
        emojiGrid.setVisibility(View.VISIBLE);
        patternList.setVisibility(View.GONE);
        saveLayout.setVisibility(View.VISIBLE);
        cropView.setVisibility(View.GONE);
    }

    /**
     * Builds the text-sticker dialog. The Color and Font buttons style the input preview and
     * record the choice in textColor and textTypeface. OK adds the sticker only when text is
     * present.
     */
    public void TextClicked(View view) {
        saveLayout.setVisibility(View.VISIBLE);
        cropView.setVisibility(View.GONE);
        emojiGrid.setVisibility(View.GONE);
        patternList.setVisibility(View.GONE);
        stickerView.setLocked(true);
        final EditText inputName;
        final TextView colorButton;
        final TextView fontButton;
        final android.support.v7.app.AlertDialog textDialog;

        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.custom_dialog_for_text, null);
        final android.support.v7.app.AlertDialog.Builder textDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        textDialogBuilder.setView(dialogLayout);
        inputName = dialogLayout.findViewById(R.id.customName);
        colorButton = dialogLayout.findViewById(R.id.customColor);
        fontButton = dialogLayout.findViewById(R.id.customFont);
        textDialogBuilder.setTitle("Enter Text");
        textDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        textDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Color and font can be picked only after some text is typed. Otherwise an error
                // is shown on the field.
                if (TextUtils.isEmpty(inputName.getText().toString())) {
                    inputName.setError("Please Enter Text");
                } else {
                    ColorPickerDialogBuilder.with(ImageEditActivity.this)
                            .setTitle("Choose color")
                            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                            .density(12)
                            .setOnColorSelectedListener(new OnColorSelectedListener() {

                            })
                            .setPositiveButton("ok", new ColorPickerClickListener() {
                                @Override
                                public void onClick(int selectedColor) {
                                    inputName.setTextColor(selectedColor);
                                    // The color is kept in a field as well as on the input
                                    // preview, because the sticker is built from textColor later.
                                    textColor = selectedColor;
                                }
                            }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                            .build().show();
                }
            }
        });
        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(inputName.getText().toString())) {
                    inputName.setError("Please Enter Text");
                } else {
                    // Six entries are built, one per font position handled below. The adapter
                    // draws each label in its own font, so the labels can share the same text.
                    fontNames = new ArrayList<String>();
                    fontNames.add("Change Font");
                    fontNames.add("Change Font");
                    fontNames.add("Change Font");
                    fontNames.add("Change Font");
                    fontNames.add("Change Font");
                    fontNames.add("Change Font ");
                    AlertDialog.Builder builder = new AlertDialog.Builder(ImageEditActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    final View fontDialogLayout = inflater.inflate(R.layout.listview, null);
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    builder.setView(fontDialogLayout);
                    ListView fontListView = fontDialogLayout.findViewById(R.id.mylistview);

                    final AlertDialog dialog = builder.create();
                    dialog.setTitle(" Select Font");
                    fontListView.setAdapter(new FontListAdapter(ImageEditActivity.this, fontNames));
                    fontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Positions 0 to 5 map to six font assets, in the same order
                            // FontListAdapter uses to render the labels. Any other position leaves
                            // the typeface unchanged.
                            if (position == 0) {
                                textTypeface = Typeface.createFromAsset(getAssets(), "Amble-Bold.ttf");
                                inputName.setTypeface(textTypeface);
                            } else if (position == 1) {
                                textTypeface = Typeface.createFromAsset(getAssets(), "gtw.otf");
                                inputName.setTypeface(textTypeface);
                            } else if (position == 2) {
                                textTypeface = Typeface.createFromAsset(getAssets(), "Pacifico.ttf");
                                inputName.setTypeface(textTypeface);
                            } else if (position == 3) {
                                textTypeface = Typeface.createFromAsset(getAssets(), "She-Stole-the-Night.otf");
                                inputName.setTypeface(textTypeface);
                            } else if (position == 4) {
                                textTypeface = Typeface.createFromAsset(getAssets(), "waltographUI.otf");
                                inputName.setTypeface(textTypeface);
                            } else if (position == 5) {
                                textTypeface = Typeface.createFromAsset(getAssets(), "Windsong.otf");
                                inputName.setTypeface(textTypeface);
                            }
                            // Closes only the font list, leaving the text dialog open.
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
            }
        });
        // The button must be re-wired after show(). Before that, getButton returns no button, and
        // the builder's own listener would always dismiss the dialog.
        textDialog = textDialogBuilder.create();
        textDialog.show();
        // the positive button is re-wired so an empty text keeps the dialog open
        textDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(inputName.getText().toString())) {
                    inputName.setError("Please Enter Text");
                } else {
                    TextSticker sticker = new TextSticker(ImageEditActivity.this);
                    sticker.text = inputName.getText().toString();
                    // A stored 0 means no color was chosen, so the sticker keeps its default paint
                    // color.
                    if (textColor != 0) {
                        sticker.textPaint.setColor(textColor);
                    }
                    sticker.textPaint.setTypeface(textTypeface);
                    sticker.alignment = Layout.Alignment.ALIGN_CENTER;
                    // Recomputes the sticker's size after the text, typeface and alignment are
                    // set, so this call must come last.
                    sticker.resizeText();
                    stickerView.addSticker(sticker);
                    // Unlocks the sticker view so the new sticker can be moved right away.
                    stickerView.setLocked(false);
                    textDialog.dismiss();
                }
            }
        });
    }

    /**
     * Ends with the crop view shown and the save layout hidden, because the last visibility call
     * on each view wins. This hidden state is what makes saveTextViewClicked take the crop branch.
     */
    public void CropClicked(View view) {
        saveLayout.setVisibility(View.VISIBLE);
        cropView.setVisibility(View.GONE);
        cropView.setVisibility(View.VISIBLE);
        saveLayout.setVisibility(View.GONE);
        patternList.setVisibility(View.GONE);
        emojiGrid.setVisibility(View.GONE);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every touch that reaches the activity goes to the pinch detector, and returning true
        // marks the event as handled.
        scaleDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted. A RESULT_OK image replaces the foreground at full decoded
        // size, on a white background with no padding.
        if (resultCode == ImageEditActivity.RESULT_OK) {
            try {
                // Throws if data or its URI is null, because RESULT_OK is the only check made
                // before this read.
                InputStream inputStream = getContentResolver().openInputStream(data.getData());

                Bitmap sourceBitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                editImageView.setLayoutParams(new RelativeLayout.LayoutParams(imageSizePx, imageSizePx));
                editImageView.setPadding(0, 0, 0, 0);
                editImageView.setBackgroundColor(Color.WHITE);
                editImageView.setImageBitmap(sourceBitmap);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Decides what to save from the crop view's visibility. If it is visible, the crop output is
     * saved. Otherwise a snapshot of the save layout, with background, padding and stickers, is
     * saved. Both paths return the MediaStore URI in the "Uri" extra and then finish.
     */
    public void saveTextViewClicked(View view) {
        stickerView.setLocked(false);

        if (cropView.getVisibility() == View.VISIBLE) {
            // The insert needs storage, so it is asked for first, as the layout save below does.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                return;
            }

            new Thread() {
                public void run() {
                    // getOutput runs off the UI thread. The result is then handed back through
                    // runOnUiThread for the MediaStore insert and finish.
                    croppedBitmap = cropView.getOutput();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Uri uri = saveBitmapToUri(ImageEditActivity.this, croppedBitmap);
                            Intent intent = new Intent();
                            intent.putExtra("Uri", uri.toString());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    // A copy of the crop is also written to a "cropped" file in the app cache
                    // directory.
                    Uri cropFileUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
                    CropUtil.saveOutput(ImageEditActivity.this, cropFileUri, croppedBitmap);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }.start();

        } else {
            // Passes the inverse of stickerView.locked.
            stickerView.setLocked(!stickerView.locked);
            // Without a foreground drawable there is nothing to save, so only a message is shown.
            if (editImageView.getDrawable() == null) {
                Toast.makeText(getApplicationContext(), "Please, First add an image to save.", Toast.LENGTH_SHORT).show();
            } else if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
                // The drawing cache holds a bitmap of the layout as it is drawn. createBitmap
                // copies it, so the copy survives destroyDrawingCache.
                saveLayout.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(saveLayout.getDrawingCache());
                saveLayout.destroyDrawingCache();
                Uri uri = saveBitmapToUri(this, bitmap);
                Intent intent = new Intent();
                intent.putExtra("Uri", uri.toString());
                setResult(RESULT_OK, intent);
                finish();
            } else if (Build.VERSION.SDK_INT >= 23) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
            emojiGrid.setVisibility(View.GONE);
            patternList.setVisibility(View.GONE);
        }
    }

    /**
     * The three padding buttons set fixed pixel insets of 0, 40 and 80 on every side, exposing
     * that much of the background.
     */
    public void padding1Clicked(View v) {
        editImageView.setPadding(0, 0, 0, 0);
    }

    public void padding2Clicked(View v) {
        editImageView.setPadding(40, 40, 40, 40);
    }

    public void padding3Clicked(View v) {
        editImageView.setPadding(80, 80, 80, 80);
    }

    @SuppressLint({"NewApi"})
    private Bitmap blurBitmap(Bitmap bitmap) {
        // A null bitmap passes through as null without creating a RenderScript context.
        if (bitmap == null) return null;
        Bitmap outBitmap = Bitmap.createBitmap(bitmap);
        final RenderScript rs = RenderScript.create(this);
        final Allocation input = Allocation.createFromBitmap(rs, bitmap);
        final Allocation output = Allocation.createFromBitmap(rs, outBitmap);
        // U8_4 is four 8-bit channels, matching an ARGB_8888 bitmap.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // 25 is the largest radius ScriptIntrinsicBlur accepts.
        script.setRadius(25f);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(outBitmap);
        // Destroying the context frees the allocations and the script made on it too.
        rs.destroy();
        return outBitmap;
    }

    /**
     * Reads the system display metrics, which need no activity context, so the method can be
     * static.
     */
    private static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Caches the label view of a list row, so a recycled row skips findViewById.
     */
    final class ViewHolder {

        TextView label;

    }

    final class FontListAdapter extends ArrayAdapter<String> {
        Context context;
        List<String> items;
        LayoutInflater inflater;

        public FontListAdapter(Context context, List<String> resource) {
            super(context, R.layout.listview_item, resource);
            this.context = context;
            items = resource;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means no row is available for reuse, so a new one is inflated and
            // its holder is stored as the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_item,
                        null);

                holder.label = convertView
                        .findViewById(R.id.tvtext_item);
                holder.label.setGravity(Gravity.CENTER);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            // Each label is set on every call, including recycled rows, so a reused row never
            // shows stale text.
            holder.label.setText(items.get(position));
            // Each position from 0 to 5 draws its label in the font that TextClicked applies for
            // the same position.
            if(position==0)
            {
                Typeface typeface = Typeface.createFromAsset(getAssets(),"Amble-Bold.ttf");
                holder.label.setTypeface(typeface);
            }
            if(position==1)
            {
                Typeface typeface = Typeface.createFromAsset(getAssets(),"gtw.otf");
                holder.label.setTypeface(typeface);
            }
            if(position==2)
            {
                Typeface typeface = Typeface.createFromAsset(getAssets(),"Pacifico.ttf");
                holder.label.setTypeface(typeface);
            }
            if(position==3)
            {
                Typeface typeface = Typeface.createFromAsset(getAssets(),"She-Stole-the-Night.otf");
                holder.label.setTypeface(typeface);
            }
            if(position==4)
            {
                Typeface typeface = Typeface.createFromAsset(getAssets(),"waltographUI.otf");
                holder.label.setTypeface(typeface);
            }
            if(position==5)
            {
                Typeface typeface = Typeface.createFromAsset(getAssets(),"Windsong.otf");
                holder.label.setTypeface(typeface);
            }

            return convertView;
        }

    }

    /**
     * Inserts the bitmap into the MediaStore images collection under the title "Title" and parses
     * the returned URI string.
     */
    public static Uri saveBitmapToUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Encodes the bitmap as quality-100 JPEG into the in-memory stream. The insert call below
        // works from the bitmap itself.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        return Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null));
    }


    final class PinchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private PinchScaleListener() {
        }

        // spreading the fingers shrinks the padding around the image, pinching grows it
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();
            Float.toString(scaleFactor);
            // padding = (2 - scaleFactor) * paddingUnit. With paddingUnit 180, a scale of 1 gives
            // 180, a scale of 1.5 gives 90 and a scale of 2 gives 0.
            int padding = Math.round((scaleFactor * -1 + 2) * paddingUnit);
            editImageView.setPadding(padding, padding, padding, padding);
            return true;
        }
    }

}
