/*
 * Binds a mixed list of car search results and banners to rows that all use one inflated layout in
 * an Android list. For each position, getView checks the entry's exact class. A SearchResultParams
 * entry fills the car panel with name, price line, two parameter lines, badges and thumbnail, and
 * hides the banner image. Any other entry is cast to BannerLocation and shows only its banner
 * image. The row at mSelectedPosition gets the selected background and text colours, and the
 * priceColor and divider fields are reset on every car row before its HTML strings are built. The
 * currency name is looked up once, in the constructor, from stored Stock rows.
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
 * getItem hands back the raw list entry, which is a SearchResultParams or a BannerLocation, so
 * callers need to check its class before casting.
 */
public class SearchResultLargeAdapter extends BaseAdapter {

    private static final String PRICE_SELECTED_COLOR = "#ffffff";
    private static final String PRICE_COLOR = "#687179";
    private static final String DIVIDER_COLOR = "#C3CACF";
    private static final String DIVIDER_SELECTED_COLOR = "#ffffff";

    private String priceColor = PRICE_COLOR;
    /**
     * HTML fragment placed between parameter values; getView rewrites it together with priceColor
     * on every car row, so both hold the colours of the last car row bound.
     */
    private String divider = "<font color=\"" + DIVIDER_COLOR + "\"> | </font>";

    /**
     * Positions marked by the toggle methods; a key is kept only while its value is true, so
     * size() equals the number of marked positions.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private Context mContext;
    private ArrayList<Serializable> mSearchResult;
    /**
     * Single highlighted row, compared with the position in getView; it starts at 0, so the first
     * row is highlighted until setSelectedPosition is called.
     */
    private int mSelectedPosition = 0;
    /**
     * Appended after every price; stays empty when no Stock row matches the market preference.
     */
    private String mCurrency = "";

    public SearchResultLargeAdapter(Context context, ArrayList<Serializable> searchResult) {
        mContext = context;
        mSearchResult = searchResult;
        mSelectedItemsIds = new SparseBooleanArray();
        setCurrency();
    }

    /**
     * Loads every Stock row through ActiveAndroid and keeps the currency of the row whose country
     * id equals the stored market; if several match, the last one wins, and if none match,
     * mCurrency keeps its current value.
     */
    private void setCurrency() {
        List<Stock> stocks = new Select().from(Stock.class).execute();

        Preferences prefs = new Preferences(mContext);

        for (Stock stock : stocks) {
            if (stock.getCountryId().equals(prefs.getMarket()))
                mCurrency = stock.getCurrencyName();
        }
    }

    @Override
    public int getCount() {
        return mSearchResult.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Swaps in a new context and list and redraws; mCurrency and both selection fields are kept,
     * and the currency is not looked up again.
     */
    public void refill(Context context, ArrayList<Serializable> searchResult) {
        mContext = context;
        mSearchResult = searchResult;

        notifyDataSetChanged();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a freshly inflated row gets a new ViewHolder; a recycled row already carries one in
        // its tag, and both branches below read it from there.
        View vi = convertView;
        if (vi == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_search_result_large, null);

            ViewHolder viewHolder = new ViewHolder();

            viewHolder.rlResult = (RelativeLayout) vi.findViewById(R.id.rlResult);
            viewHolder.tvName = (RobotoTextView) vi.findViewById(R.id.tvName);
            viewHolder.tvPrice = (RobotoTextView) vi.findViewById(R.id.tvPrice);
            viewHolder.ivImage = (ImageView) vi.findViewById(R.id.ivImage);
            viewHolder.ivCarPark = (ImageView) vi.findViewById(R.id.ivCarPark);
            viewHolder.ivLpg = (ImageView) vi.findViewById(R.id.ivLpg);
            viewHolder.tvParam1 = (RobotoTextView) vi.findViewById(R.id.tvParam1);
            viewHolder.tvParam2 = (RobotoTextView) vi.findViewById(R.id.tvParam2);
            viewHolder.ivBanner = (ImageView) vi.findViewById(R.id.ivBanner);
            viewHolder.flResult = (FrameLayout) vi.findViewById(R.id.flResult);

            vi.setTag(viewHolder);
        }

        // This is an exact class comparison rather than instanceof, so only SearchResultParams
        // itself takes the car branch and every other entry goes to the banner branch.
        if (mSearchResult.get(position).getClass().equals(SearchResultParams.class)) {

            SearchResultParams searchResult = (SearchResultParams) mSearchResult.get(position);
            // Lang may be null; every label below then falls back to a string resource.
            Lang lang = LangSingleton.getInstance().getLang();

            if (searchResult != null) {

                ViewHolder viewHolder = (ViewHolder) vi.getTag();

                viewHolder.isBanner = false;

                // Padding is read before and reapplied after setBackgroundResource because setting
                // a drawable background can replace the view's padding with the drawable's own.
                if (mSelectedPosition == position) {

                    int bottom = viewHolder.rlResult.getPaddingBottom();
                    int top = viewHolder.rlResult.getPaddingTop();
                    int right = viewHolder.rlResult.getPaddingRight();
                    int left = viewHolder.rlResult.getPaddingLeft();

                    viewHolder.rlResult.setBackgroundResource(R.color.search_result_selected);
                    viewHolder.rlResult.setPadding(left, top, right, bottom);

                    viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.result_name_selected));
                    viewHolder.tvParam1.setTextColor(mContext.getResources().getColor(R.color.result_description_selected));
                    viewHolder.tvParam2.setTextColor(mContext.getResources().getColor(R.color.result_description_selected));
                    viewHolder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.result_name_selected));

                    // These two fields are baked into the font tags of the price and parameter
                    // strings built further down, so they must be set before that text is
                    // assembled.
                    priceColor = PRICE_SELECTED_COLOR;
                    divider = "<font color=\"" + DIVIDER_SELECTED_COLOR + "\"> | </font>";

                } else {
                    int bottom = viewHolder.rlResult.getPaddingBottom();
                    int top = viewHolder.rlResult.getPaddingTop();
                    int right = viewHolder.rlResult.getPaddingRight();
                    int left = viewHolder.rlResult.getPaddingLeft();

                    viewHolder.rlResult.setBackgroundResource(R.drawable.button_selector);
                    viewHolder.rlResult.setPadding(left, top, right, bottom);

                    viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.result_name));
                    viewHolder.tvParam1.setTextColor(mContext.getResources().getColor(R.color.result_description));
                    viewHolder.tvParam2.setTextColor(mContext.getResources().getColor(R.color.result_description));
                    viewHolder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.result_name));

                    priceColor = PRICE_COLOR;
                    divider = "<font color=\"" + DIVIDER_COLOR + "\"> | </font>";
                }

                // A recycled row may last have shown a banner, so both containers are set
                // explicitly on every bind.
                viewHolder.flResult.setVisibility(View.VISIBLE);
                viewHolder.ivBanner.setVisibility(View.GONE);


                // Brand and model are joined with one space; Java string concatenation prints a
                // null part as the text null.
                viewHolder.tvName.setText(searchResult.getBrand() + " " + searchResult.getModel());

                // The LPG badge shows when fuel equals LPG in any letter case; a null fuel hides
                // it.
                if (searchResult.getFuel() != null && searchResult.getFuel().equalsIgnoreCase("LPG"))
                    viewHolder.ivLpg.setVisibility(View.VISIBLE);
                else viewHolder.ivLpg.setVisibility(View.GONE);

                // The badge visibility is set in both branches so a recycled row does not keep a
                // badge from another car.
                if (searchResult.isCarPark())
                    viewHolder.ivCarPark.setVisibility(View.VISIBLE);
                else viewHolder.ivCarPark.setVisibility(View.GONE);

                String s = "";

                // The price line has three outcomes. If getRegfee is above zero, it shows the cash
                // title and the price. If the car is leasing and its price is above the leasing
                // price, it shows the leasing title and the leasing price. Otherwise it shows the
                // cash title and the price. Each title comes from Lang when it is loaded and from
                // a string resource otherwise, and when isDph is true a small DPH note follows the
                // title.
                if (searchResult.getRegfee() > 0.0f) {

                    if (lang != null)
                        s = s + "<font color=\"" + priceColor + "\">" + lang.getCarListPriceCashTitle() + "</font>";
                    else
                        s = s + "<font color=\"" + priceColor + "\">" + mContext.getString(R.string.search_result_price) + "</font>";

                    if (searchResult.isDph()) {
                        if (lang != null)
                            s = s + "<font color=\"" + priceColor + "\"><small> " + lang.getCarListDphPriceTitle() + "</small></font>";
                        else
                            s = s + "<font color=\"" + priceColor + "\"><small> " + mContext.getString(R.string.search_result_include_dph) + "</small></font>";
                    }

                    // Final markup: coloured title, optional small note, bold price from
                    // Util.formatPrice, then the currency name, which leaves a trailing space when
                    // mCurrency is empty.
                    viewHolder.tvPrice.setText(Html.fromHtml(s + " <b>" + Util.formatPrice(searchResult.getPrice()) + "</b> " +
                            mCurrency));

                } else {

                    if (searchResult.isLeasing()) {
                        // The leasing price is shown only when it is strictly below the full
                        // price. For example, price 300000 with leasing price 250000 shows 250000
                        // under the leasing title, while equal prices fall through to the cash
                        // title and the full price.
                        if (searchResult.getPrice() > searchResult.getLeasingPrice()) {

                            if (lang != null)
                                s = s + "<font color=\"" + priceColor + "\">" + lang.getPriceLeasingTitle() + "</font>";
                            else
                                s = s + "<font color=\"" + priceColor + "\">" + mContext.getString(R.string.search_result_leasing) + "</font>";

                            if (searchResult.isDph()) {
                                if (lang != null)
                                    s = s + "<font color=\"" + priceColor + "\"><small> " + lang.getCarListDphPriceTitle() + "</small></font>";
                                else
                                    s = s + "<font color=\"" + priceColor + "\"><small> " + mContext.getString(R.string.search_result_include_dph) + "</small></font>";
                            }

                            viewHolder.tvPrice.setText(Html.fromHtml(s + " <b>" + Util.formatPrice(searchResult.getLeasingPrice()) + "</b> " +
                                    mCurrency));

                        } else {

                            if (lang != null)
                                s = s + "<font color=\"" + priceColor + "\">" + lang.getCarListPriceCashTitle() + "</font>";
                            else
                                s = s + "<font color=\"" + priceColor + "\">" + mContext.getString(R.string.search_result_price) + "</font>";

                            if (searchResult.isDph()) {
                                if (lang != null)
                                    s = s + "<font color=\"" + priceColor + "\"><small> " + lang.getCarListDphPriceTitle() + "</small></font>";
                                else
                                    s = s + "<font color=\"" + priceColor + "\"><small> " + mContext.getString(R.string.search_result_include_dph) + "</small></font>";
                            }

                            viewHolder.tvPrice.setText(Html.fromHtml(s + " <b>" + Util.formatPrice(searchResult.getPrice()) + "</b> " +
                                    mCurrency));
                        }

                    } else {

                        if (lang != null)
                            s = s + "<font color=\"" + priceColor + "\">" + lang.getCarListPriceCashTitle() + "</font>";
                        else
                            s = s + "<font color=\"" + priceColor + "\">" + mContext.getString(R.string.search_result_price) + "</font>";

                        if (searchResult.isDph()) {
                            if (lang != null)
                                s = s + "<font color=\"" + priceColor + "\"><small> " + lang.getCarListDphPriceTitle() + "</small></font>";
                            else
                                s = s + "<font color=\"" + priceColor + "\"><small> " + mContext.getString(R.string.search_result_include_dph) + "</small></font>";
                        }

                        viewHolder.tvPrice.setText(Html.fromHtml(s + " <b>" + Util.formatPrice(searchResult.getPrice()) + "</b> " +
                                mCurrency));
                    }
                }

                // param1 collects year, engine and power, and param2 collects mileage, 4x4 and
                // gearbox. Each value that is present is followed by the divider, and zero or null
                // values are skipped.
                String param1 = "";
                String param2 = "";

                // A year of 0 or below is treated as missing and left out.
                if (searchResult.getYear() > 0)
                    param1 = param1 + String.valueOf(searchResult.getYear()) + divider;

                if (searchResult.getEngine() != null)
                    param1 = param1 + searchResult.getEngine() + divider;

                // Power is printed as the raw number followed by the kw string resource.
                if (searchResult.getPerformance() > 0)
                    param1 = param1 + String.valueOf(searchResult.getPerformance()) + " " + mContext.getString(R.string.kw) + divider;

                // Mileage goes through Util.formatNumber and is followed by the Lang unit or,
                // without Lang, the km resource.
                if (searchResult.getMileage() > 0)
                    if (lang != null)
                        param2 = param2 + Util.formatNumber(searchResult.getMileage()) + " " + lang.getUnitKm() + divider;
                    else
                        param2 = param2 + Util.formatNumber(searchResult.getMileage()) + " " + mContext.getString(R.string.km) + divider;

                // Any value above zero counts as four-wheel drive and adds only its label, not the
                // number.
                if (searchResult.getDrive4x4() > 0)
                    if (lang != null)
                        param2 = param2 + lang.getPricing4x4() + divider;
                    else
                        param2 = param2 + mContext.getString(R.string.drive4x4) + divider;

                // The gearbox is listed only when it matches the localized automat string,
                // ignoring case, and the entry's own text is shown rather than the resource.
                if (searchResult.getGearbox() != null && searchResult.getGearbox().equalsIgnoreCase(mContext.getString(R.string.automat)))
                    param2 = param2 + searchResult.getGearbox() + divider;


                // Every appended value ends with the current divider, so a non-empty string always
                // ends with it and the last divider-length characters are cut. For example, 2015,
                // engine, 85 kW keeps its two inner dividers and loses the final one, while an
                // empty string is left unchanged.
                if (param1.lastIndexOf(divider) >= 0)
                    param1 = param1.substring(0, param1.length() - divider.length());
                if (param2.lastIndexOf(divider) >= 0)
                    param2 = param2.substring(0, param2.length() - divider.length());

                viewHolder.tvParam1.setText(Html.fromHtml(param1));
                viewHolder.tvParam2.setText(Html.fromHtml(param2));

                // PicassoHelper loads the thumbnail into the row's image view.
                PicassoHelper.getPicassoList(mContext, searchResult.getThumbnail(), viewHolder.ivImage);
            }
        } else {

            // Any entry that is not exactly SearchResultParams lands here, and a type other than
            // BannerLocation makes this cast throw ClassCastException.
            BannerLocation bannerLocation = (BannerLocation) mSearchResult.get(position);

            if (bannerLocation != null) {

                ViewHolder viewHolder = (ViewHolder) vi.getTag();

                viewHolder.isBanner = true;

                viewHolder.flResult.setVisibility(View.GONE);
                viewHolder.ivBanner.setVisibility(View.VISIBLE);

                // The banner image comes from the banner's action; the car panel is hidden, so the
                // row shows only this image.
                PicassoHelper.getPicassoList(mContext, bannerLocation.getAction().getBannerImageAndroid(), viewHolder.ivBanner);
            }
        }

        return vi;

    }

    /**
     * Methods required for do selections, remove selections, etc.
     */

    //Toggle selection methods
    public void toggleSelection(int position) {
        // An absent position reads as false, so the first toggle selects it and the second removes
        // it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    //Remove selected selections
    public void removeSelection() {
        // The array is replaced rather than cleared, so an array returned earlier by
        // getSelectedIds keeps its old marks.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    //Put or delete selected position into SparseBooleanArray
    public void selectView(int position, boolean value) {
        // Only true is stored; deselecting deletes the key, which keeps getSelectedCount equal to
        // the marked count.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    //Get total selected count
    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    //Return all selected ids
    public SparseBooleanArray getSelectedIds() {
        // Returns the field itself, so later toggles show through it, while removeSelection swaps
        // in a new array.
        return mSelectedItemsIds;
    }

    @Override
    public Object getItem(int i) {
        return mSearchResult.get(i);
    }

    /**
     * Redrawing lets getView recolour both the previously highlighted row and the new one.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Child views of one row, cached in the row's tag so recycled rows skip findViewById; isBanner
     * records which panel the row last showed.
     */
    static class ViewHolder {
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
