/*
 * Shows the layer list held in the static CreateActivity.imagePaths, one card per path. The list
 * order is shared with CreateActivity, so drags change the data through createActivity.swapItems
 * and deletes go through createActivity.removeItem. Tapping a preview highlights that card and
 * leaves only the matching entry of CreateActivity.photoViews enabled. The chosen index is kept in
 * selectedPosition, which getSelectedPosition returns. Row ids come from OrderLayout.drawingOrder,
 * so that list must hold at least as many entries as imagePaths.
 */
package es.zalmedex.wallpaper.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.zalmedex.wallpaper.Helper.OrderLayout;
import es.zalmedex.wallpaper.Helper.touch.ItemMoveCallback;
import es.zalmedex.wallpaper.Helper.touch.ItemSelectionListener;
import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.activitys.CreateActivity;

import java.io.File;

public class LayerAdapter extends  RecyclerView.Adapter  implements ItemMoveCallback {

        /**
         * Used only to read color resources.
         */
        private Activity activity;
        /**
         * Owner of the layer data. Moves and removals are delegated to it instead of editing
         * imagePaths here.
         */
        CreateActivity createActivity;
        /**
         * Used to reach the other visible rows when the highlight changes.
         */
        RecyclerView recyclerView;

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Drags of and drops onto row 0 are ignored so the base layer stays first. The data swap comes before
        // notifyItemMoved so rebinding sees the new order.
        if(fromPosition!=0 && toPosition!=0) {
            createActivity.swapItems(fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    /**
     * Swipes leave the list unchanged.
     */
    @Override
    public void onItemSwiped(int position) {

    }

    /**
     * Both the delete area and the preview are routed through one onClick, which tells them apart
     * by view id.
     */
    public class LayerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemSelectionListener {
        public ImageView preview;
        public TextView nameText;
        public LinearLayout deleteButton;
        public CardView card;


        public LayerViewHolder(View itemView) {
            super(itemView);

            preview = (ImageView) itemView.findViewById(R.id.preview);

            deleteButton = (LinearLayout) itemView.findViewById(R.id.eliminar);
            card = (CardView) itemView.findViewById(R.id.card);
            nameText = (TextView) itemView.findViewById(R.id.layer_name);
            deleteButton.setOnClickListener(this);
            preview.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.eliminar:
                    // Uses the row's current adapter position, so the index follows any earlier
                    // drags.
                    createActivity.removeItem(getAdapterPosition());
                    break;

                case R.id.preview:

                    int position = getAdapterPosition();
                    // layer starts as position and keeps that value when no drawingOrder entry
                    // matches.
                    int layer=position;
                    for (int i = 0; i < OrderLayout.drawingOrder.size(); i++) {
                        if(OrderLayout.drawingOrder.get(i)==position){
                             layer = OrderLayout.drawingOrder.get(i);
                            // Setting i to the size ends the loop at the first match.
                            i=OrderLayout.drawingOrder.size();
                        }
                    }


                    // Highlight only the tapped layer card
                    for (int i = 0; i < CreateActivity.imagePaths.size(); i++) {
                        if(i!=position){
                            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                            // Rows scrolled off screen have no holder.
                            if(holder==null)
                                continue;
                            View view= holder.itemView;
                            CardView card = (CardView) view.findViewById(R.id.card);
                            card.setCardBackgroundColor(Color.WHITE);
                        }
                    }
                    // This holder's own card takes the highlight color; all other visible cards
                    // were reset to white above.
                    card.setCardBackgroundColor(activity.getResources().getColor(R.color.contactButton));


                    // Only the selected layer's photo view stays editable
                    for (int i = 0; i < 6; i++) {
                        // The bound of 6 requires photoViews to hold at least six entries. A layer
                        // of 6 or more enables none of them and leaves selectedPosition as it was.
                        if(layer!=i){
                            CreateActivity.photoViews.get(i).setEnabled(false);
                        }else{
                            // Stays 0 until the first tap on a preview.
                            selectedPosition=i;
                            CreateActivity.photoViews.get(i).setEnabled(true);
                            CreateActivity.photoViews.get(i).setMinimumScale(0f);

                        }
                    }




                    break;
            }

        }
        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }
    }

    int selectedPosition=0;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public LayerAdapter(Activity activity, CreateActivity createActivity, RecyclerView recyclerView) {
            this.activity = activity;
            this.createActivity =createActivity;
            this.recyclerView =recyclerView;
        }


        /**
         * Inflating with a null root gives the row's root layout_ attributes no parent to apply
         * to.
         */
        public LayerViewHolder createLayerViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layer_item, null);
            LayerViewHolder wallpaperViewHolder = new LayerViewHolder(itemView);
            return wallpaperViewHolder;
        }

        /**
         * Decodes the full image file and shows a 40 by 40 scaled copy, then recycles the decoded
         * original. The label is the file name only, so a path ending in sky.png shows sky.png.
         * Row 0 is always drawn highlighted with its delete area hidden, and other rows are reset
         * to white. Any rebind therefore clears a tap highlight on them.
         */
        public void bindLayer(LayerViewHolder layerViewHolder, int position) {

            Bitmap myBitmap = BitmapFactory.decodeFile(CreateActivity.imagePaths.get(position));
            Bitmap scaled = Bitmap.createScaledBitmap(myBitmap,40 ,40, true);
            layerViewHolder.preview.setImageBitmap(scaled);
            myBitmap.recycle();
            String name = new File(CreateActivity.imagePaths.get(position)).getName();
            layerViewHolder.nameText.setText(name);

            if(position==0){
               layerViewHolder.card.setCardBackgroundColor(activity.getResources().getColor(R.color.contactButton));
                layerViewHolder.deleteButton.setVisibility(View.INVISIBLE);
            }else{
                layerViewHolder.card.setCardBackgroundColor(Color.WHITE);
                layerViewHolder.deleteButton.setVisibility(View.VISIBLE);
            }



        }

    /**
     * The new path must already be in imagePaths, since getItemCount reads that list.
     */
    public void notifyLayerInserted(int position) {notifyItemInserted(position);}

    @Override
    public int getItemCount() {
        // The count comes straight from the shared static list, so it changes as soon as
        // CreateActivity edits it.
        return CreateActivity.imagePaths.size();
    }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createLayerViewHolder(viewGroup, viewType);
        }

        /**
         * RecyclerView reads these ids only when stable ids are switched on.
         */
        @Override
        public long getItemId(int position) {
            return OrderLayout.drawingOrder.get(position);
        }




        /**
         * The cast holds because onCreateViewHolder makes only LayerViewHolder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder layerViewHolder, int position) {
            bindLayer((LayerViewHolder) layerViewHolder, position);
        }
}
