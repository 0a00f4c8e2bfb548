/*
 * Renders a mixed list of saved vehicle searches and advertisement banners as list rows, and
 * tracks which rows the user has marked. getView inflates one row layout, caches its views in a
 * ViewHolder stored as the row tag, and then takes one of two paths. For a search it fills the
 * summary: title, price range, year range, mileage and a comma-separated list of chosen equipment.
 * For a banner it hides that block and shows the banner image. Texts come from the Lang held by
 * LangSingleton when getLang returns one, otherwise from string resources. Marked rows live in a
 * SparseBooleanArray keyed by list position, and each method that changes it calls
 * notifyDataSetChanged so getView redraws rows with the marked or normal background.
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

/**
 * Items must be SavedSearch or BannerLocation objects; getView treats every item whose class is
 * not exactly SavedSearch as a banner and casts it.
 */
public class SavedSearchLargeAdapter extends BaseAdapter {

    // Fields
    private int mSelectedPosition = 0;

    /**
     * Backing list shown by the adapter; the constructor and refill keep the caller's reference,
     * so the caller's later changes to that list appear after the next notifyDataSetChanged.
     */
    private ArrayList<Object> mSavedSearch;
    private Context mContext;
    /**
     * Only true entries are kept, because selectView deletes a position instead of storing false,
     * so size() equals the number of marked rows. Keys are list positions, not items, and refill
     * leaves them in place.
     */
    private SparseBooleanArray mSelectedItemsIds;
    /**
     * Appended after every parameter piece; the trailing one is cut off once the list is built.
     */
    private static final String COMMA = ", ";

    /**
     * Starts with no rows marked; the list must not be null, because getCount calls size() on it.
     */
    public SavedSearchLargeAdapter(Context context, ArrayList<Object> savedSearches) {
        this.mContext = context;
        this.mSavedSearch = savedSearches;
        this.mSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    public int getCount() {
        return mSavedSearch.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the boxed Integer 0 instead of an item when the list field is null, so callers
        // must check the type before casting.
        if (this.mSavedSearch != null) {
            return this.mSavedSearch.get(pos);
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so ids cannot tell rows apart; marked rows are tracked by
        // position instead.
        return 0;
    }

    /**
     * Changes saved searches in adapter
     *
     * @param ctx
     * @param savedSearches
     */
    public void refill(Context ctx, ArrayList<Object> savedSearches) {
        // The selection map is kept, so previously marked positions stay marked against whatever
        // items now sit at them in the new list.
        this.mContext = ctx;
        this.mSavedSearch = savedSearches;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // row is the recycled view when the list offers one and a freshly inflated row otherwise;
        // holder stays null until it is read from the row tag inside the branch for the item's
        // type.
        View row = convertView;
        ViewHolder holder = null;
        String parameters = "";

        // The holder is built once per inflated row and stored as its tag, so recycled rows reuse
        // it and skip the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_search_saved_large, null);

            // Get shared resources
            holder = new ViewHolder();
            holder.llItem = (LinearLayout) row.findViewById(R.id.llItem);
            holder.tvTitle = (RobotoTextView) row.findViewById(R.id.tvTitle);
            holder.tvPrice = (RobotoTextView) row.findViewById(R.id.tvPrice);
            holder.tvMileage = (RobotoTextView) row.findViewById(R.id.tvMileage);
            holder.tvYear = (RobotoTextView) row.findViewById(R.id.tvYear);
            holder.tvPriceName = (RobotoTextView) row.findViewById(R.id.tvPriceName);
            holder.tvMileageName = (RobotoTextView) row.findViewById(R.id.tvMileageName);
            holder.tvYearName = (RobotoTextView) row.findViewById(R.id.tvYearName);
            holder.tvParameters = (RobotoTextView) row.findViewById(R.id.tvParameters);
            holder.ivBanner = (ImageView) row.findViewById(R.id.ivBanner);
            holder.tvDivider = (RobotoTextView) row.findViewById(R.id.tvDivider);

            row.setTag(holder);

        }

        // Compares exact runtime classes: only items whose class is SavedSearch take this branch,
        // and anything else, a subclass included, goes to the banner cast below.
        if(mSavedSearch.get(position).getClass().equals(SavedSearch.class)){

            SavedSearch savedSearches = (SavedSearch) mSavedSearch.get(position);

            // Read on every bind; when it is null, each text below falls back to the matching
            // string resource.
            Lang text = LangSingleton.getInstance().getLang();

            if (savedSearches != null) {

                holder = (ViewHolder) row.getTag();
                // Both visibilities are set on every bind because a recycled row may last have
                // shown a banner.
                holder.llItem.setVisibility(View.VISIBLE);
                holder.ivBanner.setVisibility(View.GONE);

                // Select row, keeping the padding the background change resets
                if (mSelectedItemsIds.get(position)) {
                    // The four padding values must be captured before setBackgroundResource runs,
                    // since afterwards the originals are gone; the two branches differ only in the
                    // drawable chosen.
                    int bottom = holder.llItem.getPaddingBottom();
                    int top = holder.llItem.getPaddingTop();
                    int right = holder.llItem.getPaddingRight();
                    int left = holder.llItem.getPaddingLeft();
                    holder.llItem.setBackgroundResource(R.drawable.inverse_button_selector);
                    holder.llItem.setPadding(left, top, right, bottom);
                } else {
                    int bottom = holder.llItem.getPaddingBottom();
                    int top = holder.llItem.getPaddingTop();
                    int right = holder.llItem.getPaddingRight();
                    int left = holder.llItem.getPaddingLeft();
                    holder.llItem.setBackgroundResource(R.drawable.button_selector);
                    holder.llItem.setPadding(left, top, right, bottom);
                }

                // Add text to label
                if (savedSearches.getBrand() != null
                        && savedSearches.getBrand().getTitle() != null) {
                    if (savedSearches.getModel() != null
                            && savedSearches.getModel().getTitle() != null) {
                        holder.tvTitle.setText(savedSearches.getBrand().getTitle()
                                + " " + savedSearches.getModel().getTitle()
                        );
                    } else {
                        holder.tvTitle.setText(savedSearches.getBrand()
                                .getTitle());
                    }
                } else {
                    if (text != null) {
                        holder.tvTitle.setText(text
                                .getStoredSearchesUndefinedBranchTitle()
                        );
                    } else {
                        holder.tvTitle.setText(mContext
                                .getString(R.string.search_history_no_brand)
                        );
                    }
                }

                // Add price
                if (savedSearches.getMinPrice() == null && savedSearches
                        .getMaxPrice() == null) {
                    // The value and its caption are hidden together, so a recycled row shows no
                    // stale price.
                    holder.tvPrice.setVisibility(View.GONE);
                    holder.tvPriceName.setVisibility(View.GONE);
                } else {
                    // At least one bound exists here. A missing bound, or one whose title is null,
                    // becomes the does-not-matter text, so a minimum titled 100 000 with no
                    // maximum gives "100 000 - " followed by that text.
                    if (savedSearches.getMinPrice() != null && savedSearches
                            .getMinPrice().getTitle() != null) {
                        parameters = parameters + savedSearches.getMinPrice()
                                .getTitle();
                    } else {
                        if (text != null) {
                            parameters = parameters + text
                                    .getSearchDoesntMatter();
                        } else {
                            parameters = parameters
                                    + mContext
                                    .getString(R.string.search_not_selected);
                        }
                    }
                    // Added unconditionally, so the label always has the form lower - upper.
                    parameters = parameters + " - ";

                    if (savedSearches.getMaxPrice() != null && savedSearches
                            .getMaxPrice().getTitle() != null) {
                        parameters = parameters + savedSearches.getMaxPrice()
                                .getTitle();
                    } else {
                        if (text != null) {
                            parameters = parameters + text
                                    .getSearchDoesntMatter();
                        } else {
                            parameters = parameters
                                    + mContext
                                    .getString(R.string.search_not_selected);
                        }
                    }

                    // The value and its caption are made visible again because a recycled row may
                    // have hidden them.
                    holder.tvPrice.setText(parameters);
                    holder.tvPrice.setVisibility(View.VISIBLE);
                    holder.tvPriceName.setVisibility(View.VISIBLE);

                }

                // Add year
                if (text != null) {
                    // All three captions are set on every bind, even when the value next to them
                    // is hidden.
                    holder.tvYearName.setText(text.getYear());
                    holder.tvMileageName.setText(text.getMileageTitle());
                    holder.tvPriceName.setText(text.getPriceTitle());
                } else {
                    holder.tvYearName.setText(mContext
                            .getString(R.string.search_history_year));
                    holder.tvMileageName.setText(mContext
                            .getString(R.string.search_history_mileage));
                    holder.tvPriceName.setText(mContext
                            .getString(R.string.search_history_price));
                }
                // Cleared because parameters still holds the price range built above.
                parameters = "";
                // Same rule as the price: with both years missing the pair is hidden, otherwise
                // each missing end becomes the does-not-matter text.
                if (savedSearches.getMinYear() == null
                        && savedSearches.getMaxYear() == null) {
                    holder.tvYear.setVisibility(View.GONE);
                    holder.tvYearName.setVisibility(View.GONE);
                } else {
                    if (savedSearches.getMinYear() != null
                            && savedSearches.getMinYear().getTitle() != null) {
                        parameters = parameters
                                + savedSearches.getMinYear().getTitle();
                    } else {
                        if (text != null) {
                            parameters = parameters
                                    + text.getSearchDoesntMatter();
                        } else {
                            parameters = parameters
                                    + mContext
                                    .getString(R.string.search_not_selected);
                        }
                    }
                    parameters = parameters + " - ";
                    if (savedSearches.getMaxYear() != null
                            && savedSearches.getMaxYear().getTitle() != null) {
                        parameters = parameters
                                + savedSearches.getMaxYear().getTitle();
                    } else {
                        if (text != null) {
                            parameters = parameters
                                    + text.getSearchDoesntMatter();
                        } else {
                            parameters = parameters
                                    + mContext
                                    .getString(R.string.search_not_selected);
                        }
                    }

                    holder.tvYear.setText(parameters);
                    holder.tvYear.setVisibility(View.VISIBLE);
                    holder.tvYearName.setVisibility(View.VISIBLE);

                }

                // Add mileage
                if (savedSearches.getMileage() != null
                        && savedSearches.getMileage().getTitle() != null) {
                    // Mileage is a single value, not a range, and the divider is shown and hidden
                    // together with it.
                    holder.tvMileage.setText(savedSearches.getMileage()
                            .getTitle());
                    holder.tvMileage.setVisibility(View.VISIBLE);
                    holder.tvMileageName.setVisibility(View.VISIBLE);
                    holder.tvDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.tvMileage.setVisibility(View.GONE);
                    holder.tvMileageName.setVisibility(View.GONE);
                    holder.tvDivider.setVisibility(View.GONE);
                }

                // Add parameters
                parameters = "";
                // Each present attribute whose name or title is non-null is appended with a
                // trailing COMMA; the nested checks skip both a missing attribute and one without
                // text.
                if (savedSearches.getCoachwork() != null)
                    if (savedSearches.getCoachwork().getName() != null)
                        parameters += savedSearches.getCoachwork().getName()
                                + COMMA;
                if (savedSearches.getFuel() != null)
                    if (savedSearches.getFuel().getName() != null)
                        parameters += savedSearches.getFuel().getName()
                                + COMMA;
                if (savedSearches.getDisplacement() != null)
                    if (savedSearches.getDisplacement().getTitle() != null)
                        parameters += savedSearches.getDisplacement()
                                .getTitle() + COMMA;
                if (savedSearches.getPerformance() != null)
                    if (savedSearches.getPerformance().getTitle() != null)
                        parameters += savedSearches.getPerformance().getTitle()
                                + COMMA;
                if (savedSearches.getColor() != null)
                    if (savedSearches.getColor().getName() != null)
                        parameters += savedSearches.getColor().getName()
                                + COMMA;
                // An equipment flag counts as chosen when it is greater than zero; each chosen
                // flag adds its label, from Lang or from resources.
                if (savedSearches.getDrive4x4() > 0) {
                    if (text != null) {
                        parameters += text.getPricing4x4() + COMMA;
                    } else {
                        parameters += mContext.getString(R.string.drive4x4)
                                + COMMA;
                    }
                }
                if (savedSearches.getNavigation() > 0) {
                    if (text != null) {
                        parameters += text.getSearchNavigation() + COMMA;
                    } else {
                        parameters += mContext.getString(R.string.navigation)
                                + COMMA;
                    }
                }
                if (savedSearches.getAirCondition() > 0) {
                    if (text != null) {
                        parameters += text.getSearchAircondition() + COMMA;
                    } else {
                        parameters += mContext
                                .getString(R.string.air_condition)
                                + COMMA;
                    }
                }
                if (savedSearches.getAutoAitCondition() > 0) {
                    if (text != null) {
                        parameters += text.getSearchAutoAircondition()
                                + COMMA;
                    } else {
                        parameters += mContext
                                .getString(R.string.auto_air_condition)
                                + COMMA;
                    }
                }
                if (savedSearches.getParkAssistant() > 0) {
                    if (text != null) {
                        parameters += text.getSearchAutoParkAssistant()
                                + COMMA;
                    } else {
                        parameters += mContext
                                .getString(R.string.park_assistant)
                                + COMMA;
                    }
                }
                if (savedSearches.getTempomat() > 0) {
                    if (text != null) {
                        parameters += text.getSearchTempomat() + COMMA;
                    } else {
                        parameters += mContext.getString(R.string.tempomat)
                                + COMMA;
                    }
                }
                if (savedSearches.getXenon() > 0) {
                    if (text != null) {
                        parameters += text.getSearchXenon() + COMMA;
                    } else {
                        parameters += mContext.getString(R.string.xenon) + COMMA;
                    }
                }
                if (savedSearches.getHeatedSeats() > 0) {
                    if (text != null) {
                        parameters += text.getSearchHeatedSeats() + COMMA;
                    } else {
                        parameters += mContext.getString(R.string.heated_seats)
                                + COMMA;
                    }
                }
                if (savedSearches.getHitch() > 0) {
                    if (text != null) {
                        parameters += text.getSearchHitch() + COMMA;
                    } else {
                        parameters += mContext.getString(R.string.hitch) + COMMA;
                    }
                }
                if (savedSearches.getRoofRack() > 0) {
                    if (text != null) {
                        parameters += text.getSearchRoofRack() + COMMA;
                    } else {
                        parameters += mContext.getString(R.string.roof_rack)
                                + COMMA;
                    }
                }

                // Remove trailing comma
                if (parameters.lastIndexOf(COMMA) >= 0) {
                    // Every piece ends with COMMA, so a non-empty string always ends with it, and
                    // cutting COMMA.length() characters removes exactly that one: "Sedan, Diesel,
                    // " becomes "Sedan, Diesel".
                    parameters = parameters.substring(0, parameters.length()
                            - COMMA.length());
                }

                // An empty result hides the view rather than leaving a blank line in the row.
                if (parameters.length() > 0) {
                    holder.tvParameters.setText(parameters);
                    holder.tvParameters.setVisibility(View.VISIBLE);
                } else {
                    holder.tvParameters.setVisibility(View.GONE);
                }

                // Records that the holder now shows a search; the banner branch sets it to true.
                holder.isBanner = false;

            }
        } else {

            // Any item that is not a SavedSearch is taken to be a BannerLocation; another type
            // throws ClassCastException here.
            BannerLocation ads = (BannerLocation) mSavedSearch.get(position);
            if (ads != null) {

                // Get shared resources
                holder = (ViewHolder) row.getTag();
                // Mirror of the search branch: the block is hidden and the banner shown, so a
                // recycled search row switches to a banner cleanly.
                holder.llItem.setVisibility(View.GONE);
                holder.ivBanner.setVisibility(View.VISIBLE);

                // The banner's action must be non-null, since its Android banner image is read
                // directly and handed to PicassoHelper with the target view.
                PicassoHelper.getPicasso(mContext, ads.getAction().getBannerImageAndroid(), holder.ivBanner);

                holder.isBanner = true;

            }

        }


        return row;

    }

    /**
     * Holder for components
     */
    static class ViewHolder {

        /**
         * Views are looked up once per inflated row; isBanner records which kind of item the row
         * last showed.
         */
        LinearLayout llItem;
        ImageView ivBanner;
        RobotoTextView tvTitle;
        RobotoTextView tvPrice;
        RobotoTextView tvMileage;
        RobotoTextView tvYear;
        RobotoTextView tvPriceName;
        RobotoTextView tvMileageName;
        RobotoTextView tvYearName;
        RobotoTextView tvParameters;
        RobotoTextView tvDivider;
        boolean isBanner = false;

    }

    /**
     * Set selected position
     *
     * @param position
     */
    public void setSelectedPosition(int position) {
        // Redraws the list after storing the position, although row drawing depends only on the
        // selection map.
        this.mSelectedPosition = position;

        notifyDataSetChanged();
    }

    /**
     * Return selected position
     */
    public int getSelectedPosition() {
        return this.mSelectedPosition;
    }

    /**
     * Toggle selection
     */
    public void toggleSelection(int position) {
        // An absent position reads as false, so the first toggle marks the row and the second
        // unmarks it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    /**
     * Remove selections
     */
    public void removeSelection() {
        // A new map is created rather than the old one cleared, so a map obtained earlier from
        // getSelectedIds keeps its old entries and no longer reflects the adapter.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Select View
     *
     * @param position
     * @param value
     */
    public void selectView(int position, boolean value) {
        // Deleting instead of storing false keeps only marked positions in the map, which
        // getSelectedCount relies on.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    /**
     * Get selected count
     */
    public int getSelectedCount() {
        // Counts entries, which equals marked rows because false is never stored.
        return mSelectedItemsIds.size();
    }

    /**
     * Get all selected items
     */
    public SparseBooleanArray getSelectedIds() {
        // Returns the live map, not a copy; changes made through it show in the backgrounds drawn
        // on the next redraw.
        return mSelectedItemsIds;
    }

}
