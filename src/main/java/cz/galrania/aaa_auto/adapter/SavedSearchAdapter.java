/*
 * Turns a mixed list of saved searches and banner entries into list rows, each row view holding
 * both a search card and a banner image, with only the one that fits the item shown. getView
 * checks the item's class, then fills the card from a SavedSearch or loads the banner picture for
 * a BannerLocation. Labels come from the shared Lang object when it is set, and otherwise from the
 * app's string resources. A set of selected positions, changed through toggleSelection, selectView
 * and removeSelection, is kept separately from the list and decides each card's background.
 */
package cz.galrania.aaa_auto.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.entity.BannerLocation;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.SavedSearch;
import cz.galrania.aaa_auto.utility.PicassoHelper;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.util.ArrayList;

public class SavedSearchAdapter extends BaseAdapter {
    /**
     * Ending text added after each parameter; its length is what is cut off the joined parameter
     * string.
     */
    private static final String COMMA = ", ";
    private Context mContext;
    /**
     * Items must be SavedSearch or BannerLocation objects; getView casts any item that is not a
     * SavedSearch to BannerLocation.
     */
    private ArrayList<Object> mSavedSearch;
    /**
     * Kept and returned by its setter and getter, but getView does not read it; the highlight
     * comes from mSelectedItemsIds.
     */
    private int mSelectedPosition=0;
    /**
     * Holds only true entries keyed by list position, because selectView deletes an entry instead
     * of storing false. Its size is therefore the number of selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public SavedSearchAdapter(Context context, ArrayList<Object> savedSearch) {
        mContext=context;
        mSavedSearch=savedSearch;
        mSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    public int getCount() {
        // Reads the list size directly, so the list must not be null by the time the adapter is
        // asked for its count.
        return mSavedSearch.size();
    }

    @Override
    public Object getItem(int position) {
        return mSavedSearch != null?mSavedSearch.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of 0; callers have to work with positions.
        return 0;
    }

    /**
     * Swaps in a new list and redraws it. The selection map is left as it is, so any selected
     * positions stay marked against the new list's items.
     */
    public void refill(Context context, ArrayList<Object> savedSearch){
        mContext=context;
        mSavedSearch=savedSearch;
        notifyDataSetChanged();
    }

    /**
     * Caches the child views of one inflated row, so recycled rows skip the findViewById lookups.
     * isBanner records whether the row was last filled as a banner or as a search card.
     */
    static class ViewHolder {
        LinearLayout llItem;
        RobotoTextView tvTitle;
        RobotoTextView tvPrice;
        RobotoTextView tvMileage;
        RobotoTextView tvYear;
        RobotoTextView tvPriceName;
        RobotoTextView tvMileageName;
        RobotoTextView tvYearName;
        RobotoTextView tvParameters;
        ImageView ivBanner;
        boolean isBanner=false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;
        String value="";
        String parameters="";
        BannerLocation banner;
        View rowView;
        ViewHolder holder;
        // A recycled row may last have shown either kind of item, so every branch below sets the
        // visibility of both the card and the banner.
        rowView=convertView;
        if (rowView == null) {
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the row is not attached here; the ListView adds the
            // returned view itself.
            rowView = inflater.inflate(R.layout.item_search_saved, null);

            // configure view holder
            holder = new ViewHolder();
            holder.llItem = (LinearLayout) rowView
                    .findViewById(R.id.llItem);
            holder.tvTitle = (RobotoTextView) rowView
                    .findViewById(R.id.tvTitle);
            holder.tvPrice = (RobotoTextView) rowView
                    .findViewById(R.id.tvPrice);
            holder.tvMileage = (RobotoTextView) rowView
                    .findViewById(R.id.tvMileage);
            holder.tvYear = (RobotoTextView) rowView
                    .findViewById(R.id.tvYear);
            holder.tvPriceName = (RobotoTextView) rowView
                    .findViewById(R.id.tvPriceName);
            holder.tvMileageName = (RobotoTextView) rowView
                    .findViewById(R.id.tvMileageName);
            holder.tvYearName = (RobotoTextView) rowView
                    .findViewById(R.id.tvYearName);
            holder.tvParameters = (RobotoTextView) rowView
                    .findViewById(R.id.tvParameters);
            holder.ivBanner = (ImageView) rowView
                    .findViewById(R.id.ivBanner);

            // Stores the holder on the row so the reuse path below can get it back with getTag.
            rowView.setTag(holder);
        }


        // Compares the exact runtime class, so a subclass of SavedSearch would go to the banner
        // branch instead.
        if (mSavedSearch.get(position).getClass()==SavedSearch.class){
            SavedSearch savedSearch = (SavedSearch)mSavedSearch.get(position);
            // May be null; each label below then falls back to a string resource from mContext.
            Lang lang = LangSingleton.getInstance().getLang();

            if (savedSearch!=null) {
                holder = (ViewHolder) rowView.getTag();
                holder.llItem.setVisibility(View.VISIBLE);
                holder.ivBanner.setVisibility(View.GONE);

                // Selected rows use the inverse background. Padding is saved first and put back
                // after the change, because setting a background resource can replace the view's
                // padding with the drawable's own.
                if (mSelectedItemsIds.get(position)) {
                    int paddingB=holder.llItem.getPaddingBottom();
                    int paddingT=holder.llItem.getPaddingTop();
                    int paddingR=holder.llItem.getPaddingRight();
                    int paddingL=holder.llItem.getPaddingLeft();
                    holder.llItem.setBackgroundResource(R.drawable.inverse_button_selector);
                    holder.llItem.setPadding(paddingL, paddingT, paddingR, paddingB);
                } else {
                    int paddingB=holder.llItem.getPaddingBottom();
                    int paddingT=holder.llItem.getPaddingTop();
                    int paddingR=holder.llItem.getPaddingRight();
                    int paddingL=holder.llItem.getPaddingLeft();
                    holder.llItem.setBackgroundResource(R.drawable.button_selector);
                    holder.llItem.setPadding(paddingL, paddingT, paddingR, paddingB);
                }

                // Title is "brand model" when both titles exist and only the brand when the model
                // is missing. Without a brand title a placeholder is shown, even if a model is
                // set.
                if (savedSearch.getBrand()!=null && savedSearch.getBrand().getTitle()!=null){
                    if (savedSearch.getModel()!=null && savedSearch.getModel().getTitle()!=null){
                        holder.tvTitle.setText(savedSearch.getBrand().getTitle()+" "+ savedSearch.getModel().getTitle());
                    }
                    else{
                        holder.tvTitle.setText(savedSearch.getBrand().getTitle());
                    }
                }
                else{
                    if (lang!=null){
                        holder.tvTitle.setText(lang.getStoredSearchesUndefinedBranchTitle());
                    }
                    else{
                        holder.tvTitle.setText(mContext.getString(R.string.search_history_no_brand));
                    }
                }

                // The price row appears if either bound is set, and a missing bound is filled with
                // the "doesn't matter" text. Example: a minimum titled "100 000" with no maximum
                // gives "100 000 - " followed by that text.
                if (savedSearch.getMinPrice()!=null || savedSearch.getMaxPrice()!=null){
                    if (savedSearch.getMinPrice()!=null && savedSearch.getMinPrice().getTitle()!=null){
                        value+=savedSearch.getMinPrice().getTitle();
                    }
                    else{
                        if (lang!=null){
                            value+=lang.getSearchDoesntMatter();
                        }
                        else{
                            value+=mContext.getString(R.string.search_not_selected);
                        }
                    }
                    value+=" - ";
                    if (savedSearch.getMaxPrice()!=null && savedSearch.getMaxPrice().getTitle()!=null){
                        value+=savedSearch.getMaxPrice().getTitle();
                    }
                    else{
                        if (lang!=null){
                            value+=lang.getSearchDoesntMatter();
                        }
                        else{
                            value+=mContext.getString(R.string.search_not_selected);
                        }
                    }
                    // Uses value, which starts empty for this call; the year range reuses the same
                    // variable after it is cleared below.
                    holder.tvPrice.setText(value);
                    holder.tvPrice.setVisibility(View.VISIBLE);
                    holder.tvPriceName.setVisibility(View.VISIBLE);
                }
                else {
                    holder.tvPrice.setVisibility(View.GONE);
                    holder.tvPriceName.setVisibility(View.GONE);
                }

                //Names in holder
                if (lang!=null){
                    holder.tvYearName.setText(lang.getYear());
                    holder.tvMileageName.setText(lang.getMileageTitle());
                    holder.tvPriceName.setText(lang.getPriceTitle());
                }
                else{
                    holder.tvYearName.setText(mContext.getString(R.string.search_history_year));
                    holder.tvMileageName.setText(mContext.getString(R.string.search_history_mileage));
                    holder.tvPriceName.setText(mContext.getString(R.string.search_history_price));
                }


                // Clears the price text so the year range begins from an empty string.
                value="";

                // Built the same way as the price range, with "doesn't matter" filling in for a
                // missing bound.
                if (savedSearch.getMinYear()!=null || savedSearch.getMaxYear()!=null){
                    if (savedSearch.getMinYear()!=null && savedSearch.getMinYear().getTitle()!=null){
                        value+=savedSearch.getMinYear().getTitle();
                    }
                    else{
                        if (lang!=null){
                            value+=lang.getSearchDoesntMatter();
                        }
                        else{
                            value+=mContext.getString(R.string.search_not_selected);
                        }
                    }
                    value+=" - ";
                    if (savedSearch.getMaxYear()!=null && savedSearch.getMaxYear().getTitle()!=null){
                        value+=savedSearch.getMaxYear().getTitle();
                    }
                    else{
                        if (lang!=null){
                            value+=lang.getSearchDoesntMatter();
                        }
                        else{
                            value+=mContext.getString(R.string.search_not_selected);
                        }
                    }
                    holder.tvYear.setText(value);
                    holder.tvYear.setVisibility(View.VISIBLE);
                    holder.tvYearName.setVisibility(View.VISIBLE);
                }
                else{
                    holder.tvYear.setVisibility(View.GONE);
                    holder.tvYearName.setVisibility(View.GONE);
                }

                // Mileage is a single value, not a range, so the row is shown only when its title
                // is present.
                if (savedSearch.getMileage()!=null && savedSearch.getMileage().getTitle()!=null){
                    holder.tvMileage.setText(savedSearch.getMileage().getTitle());
                    holder.tvMileage.setVisibility(View.VISIBLE);
                    holder.tvMileageName.setVisibility(View.VISIBLE);
                }
                else{
                    holder.tvMileage.setVisibility(View.GONE);
                    holder.tvMileageName.setVisibility(View.GONE);
                }

                // Each parameter that is present adds its text followed by ", ". For example,
                // coachwork "Sedan" and fuel "Diesel" give "Sedan, Diesel, ".
                if (savedSearch.getCoachwork()!=null && savedSearch.getCoachwork().getName()!=null){
                    parameters+=savedSearch.getCoachwork().getName()+", ";

                }

                if (savedSearch.getFuel()!=null && savedSearch.getFuel().getName()!=null){
                    parameters+=savedSearch.getFuel().getName()+", ";

                }

                if (savedSearch.getDisplacement()!=null && savedSearch.getDisplacement().getTitle()!=null){
                    parameters+=savedSearch.getDisplacement().getTitle()+", ";
                }

                if (savedSearch.getPerformance()!=null && savedSearch.getPerformance().getTitle()!=null){
                    parameters+=savedSearch.getPerformance().getTitle()+", ";
                }

                if (savedSearch.getColor()!=null && savedSearch.getColor().getName()!=null){
                    parameters+=savedSearch.getColor().getName()+", ";
                }

                // The equipment flags are ints; only values above zero add a label, so zero or
                // negative values leave them out.
                if (savedSearch.getDrive4x4()>0){
                    if (lang!=null){
                        parameters+=lang.getPricing4x4()+", ";
                    }
                    else{
                        parameters+=mContext.getString(R.string.drive4x4)+", ";
                    }
                }

                if (savedSearch.getNavigation()>0){
                    if (lang!=null){
                        parameters+=lang.getSearchNavigation()+", ";
                    }
                    else{
                        parameters+=mContext.getString(R.string.navigation)+", ";
                    }
                }

                if (savedSearch.getAirCondition()>0){
                    if (lang!=null){
                        parameters+=lang.getSearchAircondition()+", ";
                    }
                    else{
                        parameters+=mContext.getString(R.string.air_condition)+", ";
                    }
                }

                if (savedSearch.getAutoAitCondition()>0){
                    if (lang!=null){
                        parameters+=lang.getSearchAutoAircondition()+", ";
                    }
                    else{
                        parameters+=mContext.getString(R.string.auto_air_condition)+", ";
                    }
                }

                if (savedSearch.getParkAssistant()>0){
                    if (lang!=null){
                        parameters+=lang.getSearchAutoParkAssistant()+", ";
                    }
                    else{
                        parameters+=mContext.getString(R.string.park_assistant)+", ";
                    }
                }

                if (savedSearch.getTempomat()>0){
                    if (lang!=null){
                        parameters+=lang.getSearchTempomat()+", ";
                    }
                    else{
                        parameters+=mContext.getString(R.string.tempomat)+", ";
                    }
                }

                if (savedSearch.getXenon()>0){
                    if (lang!=null){
                        parameters+=lang.getSearchXenon()+", ";
                    }
                    else{
                        parameters+=mContext.getString(R.string.xenon)+", ";
                    }
                }

                if (savedSearch.getHeatedSeats()>0){
                    if (lang!=null){
                        parameters+=lang.getSearchHeatedSeats()+", ";
                    }
                    else{
                        parameters+=mContext.getString(R.string.heated_seats)+", ";
                    }
                }

                if (savedSearch.getHitch()>0){
                    if (lang!=null){
                        parameters+=lang.getSearchHitch()+", ";
                    }
                    else{
                        parameters+=mContext.getString(R.string.hitch)+", ";
                    }
                }

                if (savedSearch.getRoofRack()>0){
                    if (lang!=null){
                        parameters+=lang.getSearchRoofRack()+", ";
                    }
                    else{
                        parameters+=mContext.getString(R.string.roof_rack)+", ";
                    }
                }

                // every part ends with a separator, so drop the trailing one
                int lastIndex=parameters.indexOf(COMMA);
                // Any non-empty result ends in the separator, so a match anywhere means the end
                // can be cut. For example, "Sedan, Diesel, " loses two characters and becomes
                // "Sedan, Diesel". An empty string has no match and stays empty.
                if (lastIndex>=0) {
                    parameters = parameters.substring(0, parameters.length() - COMMA.length());
                }

                // When no parameter was added, the text view is hidden instead of showing an empty
                // line.
                if (parameters.length()>0) {
                    holder.tvParameters.setText(parameters);
                    holder.tvParameters.setVisibility(View.VISIBLE);
                }
                else{
                    holder.tvParameters.setVisibility(View.GONE);
                }

                // Marks the row as a card, clearing any banner flag left on a recycled row.
                holder.isBanner=false;
            }
        }
        else{
            // Any item that is not a SavedSearch arrives here; an item of some other type would
            // fail this cast with a ClassCastException.
            banner = (BannerLocation)mSavedSearch.get(position);
            if (banner!=null) {
                holder = (ViewHolder) rowView.getTag();
                holder.llItem.setVisibility(View.GONE);
                holder.ivBanner.setVisibility(View.VISIBLE);


                // The banner image comes from the banner's action, so getAction must not return
                // null. PicassoHelper loads the picture into the row's ImageView.
                PicassoHelper.getPicasso(mContext, banner.getAction().getBannerImageAndroid(), holder.ivBanner);

                holder.isBanner=true;
            }
        }

        return rowView;
    }

    /**
     * Stores the position and redraws the list.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.mSelectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public int getSelectedPosition(){
        return mSelectedPosition;
    }

    /**
     * Flips one position: an unselected position becomes selected and a selected one is removed.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // Replaces the map with a new empty one, so callers that kept the old map from
        // getSelectedIds still see the earlier selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Every change triggers notifyDataSetChanged, which redraws the visible rows with their new
     * backgrounds.
     */
    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        // Equals the number of selected rows only because false entries are deleted, never stored.
        return mSelectedItemsIds.size();
    }

    /**
     * Returns the live map itself, so later selection changes show through it and changes made to
     * it alter the adapter's selection.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

}
