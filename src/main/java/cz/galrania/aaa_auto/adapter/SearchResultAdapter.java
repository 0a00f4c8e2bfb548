/*
 * Renders a mixed list of vehicle search results and advertisement banners as list rows, and
 * appends a currency name that is looked up once from the stored Stock table. getView inflates one
 * row layout and caches its views in a ViewHolder kept as the row tag. For a result it fills the
 * name, the LPG and car-park icons, a price label chosen by regfee, leasing and DPH rules, two
 * divider-separated parameter lines and a thumbnail. For a banner it hides the result block and
 * shows the banner image. Labels are HTML strings rendered with Html.fromHtml, and marked rows are
 * kept by position in a SparseBooleanArray whose changes trigger notifyDataSetChanged.
 */
package cz.galrania.aaa_auto.adapter;

import android.content.Context;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.activeandroid.query.Select;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.entity.BannerLocation;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.SearchResultParams;
import cz.galrania.aaa_auto.entity.Stock;
import cz.galrania.aaa_auto.utility.PicassoHelper;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.utility.Util;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Items must be SearchResultParams or BannerLocation objects; getView casts any item whose class
 * is not exactly SearchResultParams to BannerLocation.
 */
public class SearchResultAdapter extends BaseAdapter {

    // Fields
    private static final String DIVIDER = "<font color=\"#C3CACF\"> | </font>";

    private ArrayList<Serializable> mSearchResult;
    private Context mContext;
    /**
     * Appended after every price; stays empty when no Stock row matches the stored market.
     */
    private String mCurrency = "";
    private SparseBooleanArray mSelectedItemsIds;

    public SearchResultAdapter(Context context,
                               ArrayList<Serializable> searchResult) {
        // The currency is resolved only here; refill keeps the value found at construction.
        this.mContext = context;
        this.mSearchResult = searchResult;
        this.mSelectedItemsIds = new SparseBooleanArray();

        setCurrency();
    }

    /**
     * Sets currency based on user preferences
     */
    private void setCurrency() {
        // Reads every Stock row through ActiveAndroid and keeps the currency of the row whose
        // country id equals the market preference. If several rows match, the last one wins, and
        // if none matches mCurrency keeps its previous value.
        List<Stock> countries = new Select().from(Stock.class).execute();
        Preferences sharedPreferences = new Preferences(mContext);
        for (Stock entity : countries) {
            // equals is called on the row's country id, so that id must not be null.
            if (entity.getCountryId().equals(sharedPreferences.getMarket()))
                mCurrency = entity.getCurrencyName();
        }
    }


    @Override
    public int getCount() {
        return mSearchResult.size();
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so rows are told apart by position only.
        return 0;
    }

    /**
     * Changes search results in adapter
     *
     * @param ctx
     * @param searchResult
     */
    public void refill(Context ctx, ArrayList<Serializable> searchResult) {
        // Only the list and context change; the currency and the selection map are kept as they
        // were.
        this.mContext = ctx;
        this.mSearchResult = searchResult;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
        // parameters builds the price label, parameters1 holds year, engine and power, and
        // parameters2 holds mileage, 4x4 and gearbox.
        String parameters;
        String parameters1 = "";
        String parameters2 = "";

        // The holder is created once per newly inflated row and stored as its tag, so recycled
        // rows reuse it.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_search_result, null);

            // Get shared resources
            holder = new ViewHolder();
            holder.rlResult = (RelativeLayout) row.findViewById(R.id.rlResult);
            holder.tvName = (RobotoTextView) row.findViewById(R.id.tvName);
            holder.tvPrice = (RobotoTextView) row.findViewById(R.id.tvPrice);
            holder.ivImage = (ImageView) row.findViewById(R.id.ivImage);
            holder.ivCarPark = (ImageView) row.findViewById(R.id.ivCarPark);
            holder.ivLpg = (ImageView) row.findViewById(R.id.ivLpg);
            holder.tvParam1 = (RobotoTextView) row.findViewById(R.id.tvParam1);
            holder.tvParam2 = (RobotoTextView) row.findViewById(R.id.tvParam2);
            holder.ivBanner = (ImageView) row.findViewById(R.id.ivBanner);
            holder.flResult = (FrameLayout) row.findViewById(R.id.flResult);

            row.setTag(holder);

        }

        // Compares exact runtime classes, so only SearchResultParams items take this branch and
        // everything else goes to the banner cast.
        if(mSearchResult.get(position).getClass().equals(SearchResultParams.class)) {

            SearchResultParams searchResults = (SearchResultParams) mSearchResult.get(position);

            Lang text = LangSingleton.getInstance().getLang();

            if (searchResults != null) {

                holder = (ViewHolder) row.getTag();
                // The flag and both visibilities are reset on every bind because a recycled row
                // may last have shown a banner.
                holder.isBanner = false;
                holder.flResult.setVisibility(View.VISIBLE);
                holder.ivBanner.setVisibility(View.GONE);

                // Add parameters to label
                holder.tvName.setText(searchResults.getBrand() + " "
                        + searchResults.getModel());

                // Fuel is compared to LPG ignoring case, so lpg also shows the icon; a null fuel
                // hides it.
                if ((searchResults.getFuel() != null)
                        && (searchResults.getFuel()
                        .equalsIgnoreCase("LPG"))) {
                    holder.ivLpg.setVisibility(View.VISIBLE);
                } else {
                    holder.ivLpg.setVisibility(View.GONE);
                }

                // Set in both directions so a recycled row never keeps another result's icon.
                if(searchResults.isCarPark())
                    holder.ivCarPark.setVisibility(View.VISIBLE);
                else
                    holder.ivCarPark.setVisibility(View.GONE);

                // Add price label
                parameters = "";
                parameters1 = "";
                parameters2 = "";

                // Three outcomes. A positive regfee shows the cash title with the full price, and
                // so does a car without leasing. A leasing car shows the leasing title with the
                // leasing price only when that price is lower than the full price, otherwise the
                // cash form. Example: price 300000 with leasing price 250000 shows the leasing
                // title and 250000.
                if ((searchResults.getRegfee()) > 0) {
                    if (text != null) {
                        parameters += "<font color=\"#687179\">"
                                + text.getCarListPriceCashTitle() + "</font>";
                    } else {
                        parameters += "<font color=\"#687179\">"
                                + mContext.getString(R.string.search_result_price)
                                + "</font>";
                    }
                    // In every branch the DPH note follows the title in a smaller grey font
                    // whenever isDph is set.
                    if (searchResults.isDph()) {
                        if (text != null) {
                            parameters += "<font color=\"#687179\"><small> "
                                    + text.getCarListDphPriceTitle()
                                    + "</small></font>";
                        } else {
                            parameters += "<font color=\"#687179\"><small> "
                                    + mContext
                                    .getString(R.string.search_result_include_dph)
                                    + "</small></font>";
                        }
                    }
                    // Title, formatted price and currency pass through Html.fromHtml so the font
                    // tags render as colour and size.
                    holder.tvPrice
                            .setText(Html.fromHtml(parameters
                                    + " "
                                    + Util.formatPrice(searchResults.getPrice()) + " " + mCurrency));
                } else {
                    if (!searchResults.isLeasing()) {
                        if (text != null) {
                            parameters += "<font color=\"#687179\">"
                                    + text.getCarListPriceCashTitle()
                                    + "</font>";
                        } else {
                            parameters += "<font color=\"#687179\">"
                                    + mContext
                                    .getString(R.string.search_result_price)
                                    + "</font>";
                        }
                        if (searchResults.isDph()) {
                            if (text != null) {
                                parameters += "<font color=\"#687179\"><small> "
                                        + text.getCarListDphPriceTitle()
                                        + "</small></font>";
                            } else {
                                parameters += "<font color=\"#687179\"><small> "
                                        + mContext
                                        .getString(R.string.search_result_include_dph)
                                        + "</small></font>";
                            }
                        }
                        holder.tvPrice
                                .setText(Html.fromHtml(parameters
                                        + " "
                                        + Util.formatPrice(searchResults.getPrice()) + " " + mCurrency));
                    } else {
                        // Equal prices fall through to the cash form, since only a strictly higher
                        // full price selects leasing.
                        if (searchResults.getPrice() > searchResults
                                .getLeasingPrice()) {
                            if (text != null) {
                                parameters += "<font color=\"#687179\">"
                                        + text.getPriceLeasingTitle()
                                        + "</font>";
                            } else {
                                parameters += "<font color=\"#687179\">"
                                        + mContext
                                        .getString(R.string.search_result_leasing)
                                        + "</font>";
                            }
                            if (searchResults.isDph()) {
                                if (text != null) {
                                    parameters += "<font color=\"#687179\"><small> "
                                            + text.getCarListDphPriceTitle()
                                            + "</small></font>";
                                } else {
                                    parameters += "<font color=\"#687179\"><small> "
                                            + mContext
                                            .getString(R.string.search_result_include_dph)
                                            + "</small></font>";
                                }
                            }
                            holder.tvPrice
                                    .setText(Html.fromHtml(parameters
                                            + " "
                                            + Util.formatPrice(searchResults
                                            .getLeasingPrice()) + " " + mCurrency));
                        } else {
                            if (text != null) {
                                parameters += "<font color=\"#687179\">"
                                        + text.getCarListPriceCashTitle()
                                        + "</font>";
                            } else {
                                parameters += "<font color=\"#687179\">"
                                        + mContext
                                        .getString(R.string.search_result_price)
                                        + "</font>";
                            }
                            if (searchResults.isDph()) {
                                if (text != null) {
                                    parameters += "<font color=\"#687179\"><small> "
                                            + text.getCarListDphPriceTitle()
                                            + "</small></font>";
                                } else {
                                    parameters += "<font color=\"#687179\"><small> "
                                            + mContext
                                            .getString(R.string.search_result_include_dph)
                                            + "</small></font>";
                                }
                            }
                            holder.tvPrice
                                    .setText(Html
                                            .fromHtml(parameters
                                                    + " "
                                                    + Util.formatPrice(searchResults.getPrice()) + " " + mCurrency));
                        }
                    }
                }

                // Add parameters 1 label
                if (searchResults.getYear() > 0) {
                    // A year of zero or less and a null engine are left out; each included piece
                    // ends with DIVIDER.
                    parameters1 += String.valueOf(searchResults.getYear())
                            + DIVIDER;
                }
                if (searchResults.getEngine() != null) {
                    parameters1 += searchResults.getEngine()
                            + DIVIDER;
                }
                if (searchResults.getPerformance() > 0) {
                    // Power is followed by the kw string resource; unlike the mileage unit, this
                    // one is never taken from Lang.
                    parameters1 += String.valueOf(searchResults
                            .getPerformance())
                            + " "
                            + mContext.getString(R.string.kw)
                            + DIVIDER;
                }

                // Add parameters 2 label
                if (searchResults.getMileage() > 0) {
                    if (text != null) {
                        // Mileage of zero or less is omitted; the km unit comes from Lang when one
                        // is loaded.
                        parameters2 += Util.formatNumber(searchResults.getMileage())
                                + " " + text.getUnitKm() + DIVIDER;
                    } else {
                        parameters2 += Util.formatNumber(searchResults.getMileage())
                                + " " + mContext.getString(R.string.km)
                                + DIVIDER;
                    }
                }
                if (searchResults.getDrive4x4() > 0) {
                    if (text != null) {
                        parameters2 += text.getPricing4x4() + DIVIDER;
                    } else {
                        parameters2 += mContext.getString(R.string.drive4x4)
                                + DIVIDER;
                    }
                }
                if ((searchResults.getGearbox() != null)
                        && (searchResults.getGearbox()
                        .equalsIgnoreCase(mContext
                                .getString(R.string.automat)))) {
                    // The gearbox is listed only when it matches the automat resource ignoring
                    // case, and then its own text is shown; any other gearbox adds nothing.
                    parameters2 += searchResults.getGearbox()
                            + DIVIDER;
                }

                // Remove trailing divider
                if (parameters1.lastIndexOf(DIVIDER) >= 0) {
                    // Every piece ends with DIVIDER, so a non-empty line always ends with it and
                    // cutting DIVIDER.length() characters removes just that one: year 2015 and
                    // engine 1.6 give 2015 DIVIDER 1.6 DIVIDER, trimmed to 2015 DIVIDER 1.6.
                    parameters1 = parameters1.substring(0, parameters1.length()
                            - DIVIDER.length());
                }
                if (parameters2.lastIndexOf(DIVIDER) >= 0) {
                    parameters2 = parameters2.substring(0, parameters2.length()
                            - DIVIDER.length());
                }

                // Both lines are set on every bind, even when empty, so a recycled row never keeps
                // old parameters.
                holder.tvParam1.setText(Html.fromHtml(parameters1));
                holder.tvParam2.setText(Html.fromHtml(parameters2));

                // The thumbnail is requested for the image view on every bind of a result row.
                PicassoHelper.getPicassoList(mContext, searchResults.getThumbnail(), holder.ivImage);

            }
        } else {

            // Any item that is not a SearchResultParams is taken to be a BannerLocation; another
            // type throws ClassCastException here.
            BannerLocation ads = (BannerLocation) mSearchResult.get(position);
            if (ads != null) {

                // Get shared resources
                holder = (ViewHolder) row.getTag();
                // Reverse of the result branch: the block is hidden and the banner shown, so a
                // recycled result row switches to a banner cleanly.
                holder.isBanner = true;
                holder.flResult.setVisibility(View.GONE);
                holder.ivBanner.setVisibility(View.VISIBLE);

                // The banner's action must be non-null, since its Android banner image is read
                // directly and requested for the banner view.
                PicassoHelper.getPicassoList(mContext, ads.getAction().getBannerImageAndroid(), holder.ivBanner);

            }

        }

        return row;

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
        // A new map replaces the old one, so a map obtained earlier from getSelectedIds keeps its
        // entries and no longer reflects the adapter.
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
        // Deleting instead of storing false keeps only marked positions, so getSelectedCount
        // equals the number of marked rows.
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
        return mSelectedItemsIds.size();
    }

    /**
     * Get all selected items
     */
    public SparseBooleanArray getSelectedIds() {
        // Returns the live map, not a copy, so changes made through it change the adapter's
        // selection.
        return mSelectedItemsIds;
    }

    @Override
    public Object getItem(int itemPosition) {
        if (this.mSearchResult != null) {
            // Returns the boxed Integer 0 instead of an item when the list field is null, so
            // callers must check the type before casting.
            return this.mSearchResult.get(itemPosition);
        } else {
            return 0;
        }
    }

    /**
     * Holder for components
     */
    static class ViewHolder {

        /**
         * Views are found once per inflated row; isBanner records which kind of item the row last
         * showed.
         */
        RelativeLayout rlResult;
        RobotoTextView tvName;
        RobotoTextView tvPrice;
        ImageView ivImage;
        ImageView ivCarPark;
        ImageView ivLpg;
        RobotoTextView tvParam1;
        RobotoTextView tvParam2;
        ImageView ivBanner;
        FrameLayout flResult;
        boolean isBanner = false;

    }

}
