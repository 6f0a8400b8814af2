/*
 * Builds a wallpaper from up to six stacked image layers and hands it to the save or publish
 * service. onCreate adds six PhotoViews to the frame up front, and onActivityResult fills the next
 * empty one with a picked image, while swapItems and removeItem keep the three parallel lists in
 * step. The effects dialog appends an effect name under the selected layer's child index. Save and
 * publish first call prepare, which snapshots the layers into bitmaps, rects, bounds and keys,
 * then construct the service with those fields and start it.
 */
package es.zalmedex.wallpaper.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import es.zalmedex.wallpaper.Helper.CustomToast;
import es.zalmedex.wallpaper.Helper.FirebaseAuthHelper;
import es.zalmedex.wallpaper.Helper.OrderLayout;
import es.zalmedex.wallpaper.Helper.touch.ItemTouchCallback;
import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.adapters.LayerAdapter;
import es.zalmedex.wallpaper.otros.GuardarWService;
import es.zalmedex.wallpaper.otros.PublicarWService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tutorial.overlay.Tooltip;
import tutorial.overlay.TourBuilder;
import tutorial.overlay.TourSequence;
import uk.co.senab.photoview.PhotoView;

/**
 * Create screen. imagePaths, photoViews and OrderLayout.drawingOrder stay in step: layer i shows
 * imagePaths[i] in photoViews[i], which is child drawingOrder[i] of the frame. That child index is
 * also the layer's key in the effects map.
 */
public class CreateActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Replaced in every onCreate; its size is the number of filled layers, from 0 to 6.
     */
    public static ArrayList<String> imagePaths;
    /**
     * Always six views, the filled ones first in layer order and the empty ones after them.
     */
    public static ArrayList<PhotoView> photoViews;

    /**
     * Names the services apply, in the order of the create_effect_names labels.
     */
    static final String[] EFFECTS = {"flip", "toGrayscale", "invert", "blur", "centerCrop", "sepia", "glow", "reflection", "rounded_corners", "cartoon"};

    OrderLayout frame;
    LayerAdapter adapter;
    /**
     * Keyed by frame child index, not by layer position, so an entry follows its layer through
     * swaps; choosing the same effect twice lists it twice.
     */
    Map<Integer, List<String>> effects = new HashMap<>();

    /**
     * Filled by prepare on each save or publish and indexed by layer position; rects and keys have
     * the same length as bitmaps.
     */
    Bitmap[] bitmaps;
    RectF[] rects;
    Rect bounds;
    List<Integer> keys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);

        frame = (OrderLayout) findViewById(R.id.frame);
        imagePaths = new ArrayList<>();
        photoViews = new ArrayList<>();
        // All six views exist from the start, image or not; only the first is enabled here.
        for (int i = 0; i < 6; i++) {
            PhotoView photoView = new PhotoView(this);
            photoView.setEnabled(i == 0);
            frame.addView(photoView);
            photoViews.add(photoView);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvLayers);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new LayerAdapter(this, this, recyclerView);
        recyclerView.setAdapter(adapter);
        new ItemTouchHelper(new ItemTouchCallback(adapter)).attachToRecyclerView(recyclerView);

        findViewById(R.id.btnAdd).setOnClickListener(this);
        findViewById(R.id.btnEffects).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnPublish).setOnClickListener(this);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The flag is written before the tour starts, so it runs once even if left before its last
        // step.
        if (!settings.getBoolean("tour_create", false)) {
            settings.edit().putBoolean("tour_create", true).apply();
            TourBuilder.create(this).start(new TourSequence(
                    tourStep(R.id.btnAdd, R.string.create_add, R.string.create_tour_add),
                    tourStep(R.id.btnEffects, R.string.create_effects, R.string.create_tour_effects),
                    tourStep(R.id.btnSave, R.string.create_save, R.string.create_tour_save),
                    tourStep(R.id.btnPublish, R.string.create_publish, R.string.create_tour_publish)));
        }
    }

    TourBuilder tourStep(int viewId, int title, int description) {
        return TourBuilder.create(this).setTarget(findViewById(viewId))
                .withTooltip(new Tooltip().setTitle(getString(title)).setDescription(getString(description)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdd:
                // One layer per PhotoView, so six is the limit; onActivityResult handles the
                // result without checking request code 1.
                if (imagePaths.size() < 6) {
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
                } else {
                    CustomToast.makeCustomToast(this, getString(R.string.create_max_layers), 1000).show();
                }
                break;

            case R.id.btnEffects:
                new AlertDialog.Builder(this).setTitle(R.string.create_effects)
                        .setItems(R.array.create_effect_names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Turns the selected adapter position into its frame child index;
                                // the list for a key is created on its first effect.
                                Integer key = OrderLayout.drawingOrder.get(adapter.getSelectedPosition());
                                if (!effects.containsKey(key)) {
                                    effects.put(key, new ArrayList<String>());
                                }
                                // which indexes EFFECTS, so the labels array and EFFECTS must keep
                                // the same length and order.
                                effects.get(key).add(EFFECTS[which]);
                            }
                        }).show();
                break;

            case R.id.btnSave:
                // prepare shows a toast and returns false when there are no layers.
                if (prepare()) {
                    // The paths go as a copy, while the arrays, the effects map and the key list
                    // are the activity's own objects.
                    new GuardarWService(new ArrayList<>(imagePaths), bitmaps, bounds, rects, effects, keys);
                    startService(new Intent(this, GuardarWService.class));
                }
                break;

            case R.id.btnPublish:
                // Only publishing needs a signed-in user; saving does not check.
                if (FirebaseAuthHelper.getCurrentUser() == null) {
                    CustomToast.makeCustomToast(this, getString(R.string.create_login), 1000).show();
                } else if (prepare()) {
                    final EditText nameText = new EditText(this);
                    new AlertDialog.Builder(this).setTitle(R.string.create_name).setView(nameText)
                            .setPositiveButton(R.string.create_publish, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Uses the snapshot prepare took when Publish was tapped, and
                                    // the name exactly as typed, possibly empty.
                                    new PublicarWService(new ArrayList<>(imagePaths), bitmaps, bounds, nameText.getText().toString(), rects, effects, keys);
                                    startService(new Intent(CreateActivity.this, PublicarWService.class));
                                }
                            }).show();
                }
                break;
        }
    }

    /**
     * Captures each layer as shown: a frame-sized bitmap of its view and a copy of its display
     * rect (the services shift the rects in place), with the frame bounds and the layer keys.
     */
    boolean prepare() {
        int count = imagePaths.size();
        if (count == 0) {
            CustomToast.makeCustomToast(this, getString(R.string.create_no_layers), 1000).show();
            return false;
        }
        bitmaps = new Bitmap[count];
        rects = new RectF[count];
        bounds = new Rect();
        // The frame's visible area in its own coordinates.
        frame.getDrawingRect(bounds);
        for (int i = 0; i < count; i++) {
            // Each layer is drawn through its view at frame size, so the bitmap holds the image as
            // zoomed and panned on screen.
            bitmaps[i] = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
            photoViews.get(i).draw(new Canvas(bitmaps[i]));
            rects[i] = new RectF(photoViews.get(i).getDisplayRect());
        }
        // Copied because drawingOrder changes with later swaps and removals; keys[i] is the child
        // index of layer i.
        keys = new ArrayList<>(OrderLayout.drawingOrder.subList(0, count));
        return true;
    }

    /**
     * Copies the picked image to a file named .jpg for the base layer and .png for the others,
     * the formats the services write at those positions.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI leaves the layers as they are.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            // Whether this is the base layer is read from imagePaths before the new path is added.
            File file = new File(getFilesDir(), System.currentTimeMillis() + (imagePaths.isEmpty() ? ".jpg" : ".png"));
            InputStream in = getContentResolver().openInputStream(data.getData());
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            // Decoding confirms the copy is an image; a file that does not decode is deleted and
            // no layer is added.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap == null) {
                file.delete();
                return;
            }
            // The next free view is at index size, because filled views always come first.
            photoViews.get(imagePaths.size()).setImageBitmap(bitmap);
            imagePaths.add(file.getPath());
            adapter.notifyLayerInserted(imagePaths.size() - 1);
        } catch (Exception e) {
            Log.e("error", "e: " + e.toString());
        }
    }

    /**
     * Swaps the same two positions in all three lists so they stay in step, then refreshes the
     * frame; effects need no change since they are keyed by child index.
     */
    public void swapItems(int from, int to) {
        Collections.swap(imagePaths, from, to);
        Collections.swap(photoViews, from, to);
        Collections.swap(OrderLayout.drawingOrder, from, to);
        frame.refresh();
    }

    /**
     * The emptied view and its child index move to the end, after the remaining layers.
     */
    public void removeItem(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Example with drawingOrder [0,1,2,3,4,5] and position 1 removed: the emptied view goes
        // last, drawingOrder becomes [0,2,3,4,5,1], and key 1's effects are dropped.
        imagePaths.remove(position);
        PhotoView photoView = photoViews.remove(position);
        // The view is emptied so it is blank when the next added image reuses it.
        photoView.setImageDrawable(null);
        photoViews.add(photoView);
        Integer key = OrderLayout.drawingOrder.remove(position);
        // Dropped so a picture later put into that view starts with no effects.
        effects.remove(key);
        OrderLayout.drawingOrder.add(key);
        adapter.notifyItemRemoved(position);
        frame.refresh();
    }
}
