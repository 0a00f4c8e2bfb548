/*
 * Binds a mixed list of Car and BannerLocation objects to large list rows. A car row shows the
 * name, an LPG badge, an HTML price line and two HTML parameter lines; a banner row hides the car
 * frame and shows only an image. The currency is looked up once, at construction, from the stored
 * Stock rows that match the market in Preferences. One row, mSelectedPosition, is drawn in
 * inverted colours, and the priceColor and divider fields are rewritten for every car row before
 * its text is built. A separate set of picked positions and a selecting flag are kept for callers,
 * and each change to them triggers notifyDataSetChanged.
 */
package cz.galrania.aaa_auto.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import cz.galrania.aaa_auto.entity.Car;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.entity.Stock;
import cz.galrania.aaa_auto.utility.PicassoHelper;
import cz.galrania.aaa_auto.utility.Preferences;
import cz.galrania.aaa_auto.utility.Util;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

public class CarParkLargeAdapter extends BaseAdapter {

    /**
     * Caches a row's child views so a recycled row skips findViewById; isBanner records whether
     * the row last showed a banner.
     */
    static class ViewHolder {

        FrameLayout flResult;
        RelativeLayout rlResult;
        RobotoTextView tvName;
        RobotoTextView tvPrice;
        ImageView ivImage;
        ImageView ivLpg;
        RobotoTextView tvParam1;
        RobotoTextView tvParam2;
        ImageView ivBanner;
        boolean isBanner = false;

    }

    /**
     * Selecting-mode flag; setIsSelecting stores it and redraws the list.
     */
    private boolean mIsSelecting;

    /**
     * Positions picked by callers; only true values are stored, so size() equals the number of
     * picked positions.
     */
    private SparseBooleanArray mSelectedItemsIds;

    private Context mContext;
    /**
     * Holds Car and BannerLocation objects; getView treats any element whose class is not exactly
     * Car as a BannerLocation.
     */
    private ArrayList<Object> mCars;

    /**
     * Colour of the price labels; getView resets it to PRICE_COLOR or PRICE_SELECTED_COLOR on each
     * car row before using it, so no car row inherits the previous row's colour.
     */
    private String priceColor = "#687179";

    private static final String DIVIDER_COLOR = "#C3CACF";
    /**
     * HTML separator between a row's parameters, rebuilt in the selected or normal colour on each
     * car row; the trailing-separator cut in getView relies on this being the same string that was
     * appended.
     */
    private String divider = "<font color=\"" + DIVIDER_COLOR +"\"> | </font>";

    private static final String PRICE_COLOR = "#687179";
    private static final String PRICE_SELECTED_COLOR = "#ffffff";
    private static final String DIVIDER_SELECTED_COLOR = "#ffffff";

    /**
     * Currency name appended after every price; it stays empty when no Stock matches the market.
     */
    private String mCurrency = "";

    /**
     * Row drawn in the selected style; it starts at 0, so the first row is highlighted until
     * setSelectedPosition changes it.
     */
    private int mSelectedPosition = 0;

    public CarParkLargeAdapter(Context context, ArrayList<Object> cars) {

        mContext = context;
        mCars = cars;
        mSelectedItemsIds = new SparseBooleanArray();

        setCurrency();
    }

    private void setCurrency(){
        // Loads every Stock row; the last one whose country id equals the stored market wins,
        // because the loop does not stop at the first match.
        List<Stock> stocks = new Select().from(Stock.class).execute();

        Preferences settings = new Preferences(mContext);

        for (Stock stock : stocks){
            if (stock.getCountryId().equals(settings.getMarket())){
                mCurrency = stock.getCurrencyName();
            }
        }
    }

    @Override
    public int getCount() {

        return mCars.size();
    }

    @Override
    public Object getItem(int i) {

        // The row's own item: the swipe listener lets only Car rows be swiped.
        return mCars.get(i);
    }

    @Override
    public long getItemId(int i) {

        // Every row reports id 0.
        return 0;
    }

    /**
     * Swaps the context and the list, then redraws; the currency, selected position and picked set
     * keep their old values.
     */
    public void refill(Context context, ArrayList<Object> cars) {

        mContext = context;
        mCars = cars;

        notifyDataSetChanged();
    }

    @SuppressLint({ "InflateParams", "DefaultLocale" })
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder = null;

        // A new row is inflated and its holder tagged only when no recycled view is passed in;
        // both paths read the holder back from the tag further down.
        if (view == null) {

            LayoutInflater inflater = null;

            inflater = (LayoutInflater) mContext
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_car_park_large, null);

            viewHolder = new ViewHolder();

            viewHolder.rlResult = (RelativeLayout) view
                    .findViewById(R.id.rlResult);
            viewHolder.tvName = (RobotoTextView) view
                    .findViewById(R.id.tvName);
            viewHolder.tvPrice = (RobotoTextView) view
                    .findViewById(R.id.tvPrice);
            viewHolder.ivImage = (ImageView) view
                    .findViewById(R.id.ivImage);
            viewHolder.ivLpg = (ImageView) view
                    .findViewById(R.id.ivLpg);
            viewHolder.tvParam1 = (RobotoTextView) view
                    .findViewById(R.id.tvParam1);
            viewHolder.tvParam2 = (RobotoTextView) view
                    .findViewById(R.id.tvParam2);
            viewHolder.ivBanner = (ImageView) view
                    .findViewById(R.id.ivBanner);
            viewHolder.flResult = (FrameLayout) view
                    .findViewById(R.id.flResult);
            view.setTag(viewHolder);

        }

        // Exact class check: a Car gets the full car layout, and every other element is cast to
        // BannerLocation.
        if (mCars.get(position).getClass().equals(Car.class)) {

            Car car = (Car) mCars.get(position);

            // Translated labels; when this is null, every label falls back to the app's string
            // resources.
            Lang lang = LangSingleton.getInstance().getLang();

            if (car != null) {

                ViewHolder holder = (ViewHolder) view.getTag();

                if (mSelectedPosition == position) {

                    // Padding is read before the background changes and written back afterwards,
                    // because setting a background resource can replace the view's padding with
                    // the drawable's own.
                    final int bottomPadP = holder.rlResult.getPaddingBottom();
                    final int topPadP = holder.rlResult.getPaddingTop();
                    final int rightPadP = holder.rlResult.getPaddingRight();
                    final int leftPadP = holder.rlResult.getPaddingLeft();

                    holder.rlResult.setBackgroundResource(R.color.search_result_selected);

                    holder.rlResult.setPadding(leftPadP, topPadP, rightPadP, bottomPadP);

                    holder.tvName.setTextColor(mContext.getResources().getColor(R.color.result_name_selected));
                    holder.tvParam1.setTextColor(mContext.getResources().getColor(R.color.result_description_selected));
                    holder.tvParam2.setTextColor(mContext.getResources().getColor(R.color.result_description_selected));
                    holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.result_name_selected));

                    // Both branches set priceColor and divider, so the price and parameter text
                    // built below always use this row's style.
                    priceColor = PRICE_SELECTED_COLOR;
                    divider = "<font color=\"" + DIVIDER_SELECTED_COLOR +"\"> | </font>";

                } else {

                    final int bottomPadP = holder.rlResult.getPaddingBottom();
                    final int topPadP = holder.rlResult.getPaddingTop();
                    final int rightPadP = holder.rlResult.getPaddingRight();
                    final int leftPadP = holder.rlResult.getPaddingLeft();

                    holder.rlResult.setBackgroundResource(R.drawable.button_selector);

                    holder.rlResult.setPadding(leftPadP, topPadP, rightPadP, bottomPadP);

                    holder.tvName.setTextColor(mContext.getResources().getColor(R.color.result_name));
                    holder.tvParam1.setTextColor(mContext.getResources().getColor(R.color.result_description));
                    holder.tvParam2.setTextColor(mContext.getResources().getColor(R.color.result_description));
                    holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.result_name));

                    priceColor = PRICE_COLOR;
                    divider = "<font color=\"" + DIVIDER_COLOR +"\"> | </font>";
                }

                // A recycled view may have shown a banner, so every car row makes the car frame
                // visible and hides the banner.
                holder.flResult.setVisibility(View.VISIBLE);
                holder.ivBanner.setVisibility(View.GONE);

                holder.tvName.setText(car.getBrand() + " "
                        + car.getModel());

                // The LPG badge shows only when the fuel equals LPG, ignoring case; a null fuel
                // hides it.
                if (car.getFuel() != null && car.getFuel().equalsIgnoreCase("LPG")) {

                    holder.ivLpg.setVisibility(View.VISIBLE);
                } else {

                    holder.ivLpg.setVisibility(View.GONE);
                }

                String result = "";

                // Three price layouts. A positive regfee gives the cash label with the price not
                // in bold. Otherwise, a leasing car whose leasing price is lower shows the leasing
                // label and the leasing price in bold. Any other car shows the cash label and the
                // full price in bold.
                if (car.getRegfee() > 0){

                    if (lang != null){

                        result += "<font color=\"" + priceColor +"\">" + lang.getCarListPriceCashTitle() + "</font>";

                    } else {

                        result += "<font color=\"" + priceColor +"\">" + mContext.getString(R.string.search_result_price) + "</font>";
                    }

                    // The VAT note is added in small type only when isDph is true.
                    if (car.isDph()) {

                        if (lang != null) {

                            result += "<font color=\"" + priceColor +"\"><small> " + lang.getCarListDphPriceTitle()  + "</small></font>";

                        } else {

                            result += "<font color=\"" + priceColor +"\"><small> " + mContext.getString(R.string.search_result_include_dph)  + "</small></font>";
                        }
                    }

                    holder.tvPrice.setText(Html.fromHtml( result + " "
                            + Util.formatPrice(car.getPrice()) + " " + mCurrency));

                } else if (car.isLeasing()){

                    // The leasing price is shown only when it is lower than the price; for
                    // example, price 200000 with leasing 150000 shows 150000 in bold, while a
                    // leasing price of 200000 or more falls through to the cash layout.
                    if (car.getPrice() > car.getLeasingPrice()) {

                        if (lang != null) {

                            result += "<font color=\"" + priceColor +"\">" + lang.getPriceLeasingTitle()  + "</font>";

                        } else {

                            result += "<font color=\"" + priceColor +"\">" + mContext.getString(R.string.search_result_leasing) + "</font>";

                        }

                        if (car.isDph()) {

                            if (lang != null) {

                                result += "<font color=\"" + priceColor +"\"><small> " + lang.getCarListDphPriceTitle()  + "</small></font>";

                            } else {

                                result += "<font color=\"" + priceColor +"\"><small> " + mContext.getString(R.string.search_result_include_dph)  + "</small></font>";

                            }
                        }

                        holder.tvPrice.setText(Html.fromHtml(result + " <b>"
                                + Util.formatPrice(car.getLeasingPrice()) + "</b> " + mCurrency));

                    } else {

                        if (lang != null) {

                            result += "<font color=\"" + priceColor +"\">" + lang.getCarListPriceCashTitle()  + "</font>";

                        } else {

                            result += "<font color=\"" + priceColor +"\">" + mContext.getString(R.string.search_result_price) + "</font>";

                        }

                        if (car.isDph()) {

                            if (lang != null) {

                                result += "<font color=\"" + priceColor +"\"><small> " + lang.getCarListDphPriceTitle()  + "</small></font>";

                            } else {

                                result += "<font color=\"" + priceColor +"\"><small> " + mContext.getString(R.string.search_result_include_dph)  + "</small></font>";
                            }
                        }

                        holder.tvPrice.setText(Html.fromHtml(result + " <b>"
                                + Util.formatPrice(car.getPrice()) + "</b> " + mCurrency));
                    }

                } else {

                    if (lang != null){

                        result += "<font color=\"" + priceColor +"\">" + lang.getCarListPriceCashTitle() + "</font>";

                    } else {

                        result += "<font color=\"" + priceColor +"\">" + mContext.getString(R.string.search_result_price) + "</font>";
                    }

                    if (car.isDph()) {

                        if (lang != null) {

                            result += "<font color=\"" + priceColor +"\"><small> " + lang.getCarListDphPriceTitle()  + "</small></font>";

                        } else {

                            result += "<font color=\"" + priceColor +"\"><small> " + mContext.getString(R.string.search_result_include_dph)  + "</small></font>";
                        }
                    }

                    holder.tvPrice.setText(Html.fromHtml(result + " <b>"
                            + Util.formatPrice(car.getPrice()) + "</b> " + mCurrency));
                }

                // Each part added below ends with divider, and the trailing one is cut once all
                // parts are in.
                String param1 = "";
                String param2 = "";

                // Year, performance, mileage and 4x4 are shown only when positive, and the engine
                // only when it is not null.
                if (car.getYear() > 0) {

                    param1 += String.valueOf(car.getYear()) + divider;
                }

                if (car.getEngine() != null) {

                    param1 += car.getEngine() + divider;
                }

                if (car.getPerformance() > 0) {

                    param1 += String.valueOf(car.getPerformance()) + " " + mContext.getString(R.string.kw) + divider;
                }

                if (car.getMileage() > 0) {

                    if (lang != null) {

                        param2 += Util.formatNumber(car.getMileage()) + " " + lang.getUnitKm() + divider;

                    } else {

                        param2 += Util.formatNumber(car.getMileage()) + " " + mContext.getString(R.string.km) + divider;
                    }
                }

                if (car.getDrive4x4() > 0) {

                    if (lang != null) {

                        param2 += lang.getPricing4x4() + divider;

                    } else {

                        param2 += mContext.getString(R.string.drive4x4) + divider;
                    }
                }

                // The gearbox is listed only when it matches the localized automat string,
                // ignoring case, and is then shown as stored on the car.
                if (car.getGearbox() != null && car.getGearbox().equalsIgnoreCase(mContext.getString(R.string.automat))) {

                    param2 += car.getGearbox() + divider;

                }

                // Finding divider means at least one part was added, and since every part ends
                // with it, the last divider.length() characters are removed. For example, year
                // 2015 and engine 1.6 give 2015, divider, 1.6, divider, and the cut leaves 2015,
                // divider, 1.6. An empty string stays empty.
                if (param1.lastIndexOf(divider) >= 0){

                    param1 = param1.substring(0, param1.length() - divider.length());
                }

                if (param2.lastIndexOf(divider) >= 0){

                    param2 = param2.substring(0, param2.length() - divider.length());
                }

                holder.tvParam1.setText(Html.fromHtml(param1));
                holder.tvParam2.setText(Html.fromHtml(param2));
                holder.isBanner = false;

                // Loads the thumbnail into the row image through PicassoHelper.
                PicassoHelper.getPicassoList(mContext, car.getThumbnail(), holder.ivImage);

            }

        } else {

            // Banner rows leave priceColor and divider untouched.
            BannerLocation banner = (BannerLocation) mCars.get(position);

            if (banner != null){

                ViewHolder holder = (ViewHolder) view.getTag();
                // Hides the car frame and shows only the banner image, undoing what a recycled car
                // row had set.
                holder.flResult.setVisibility(View.GONE);
                holder.ivBanner.setVisibility(View.VISIBLE);

                PicassoHelper.getPicassoList(mContext, banner.getAction().getBannerImageAndroid(), holder.ivBanner);
                holder.isBanner = true;

            }

        }

        return view;
    }

    /**
     * Flips the position: a missing entry reads as false, so it gets added, and an existing one
     * gets removed.
     */
    public void toggleSelection(int position) {

        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {

        // Clears by swapping in a new array, so a reference taken earlier from getSelectedIds
        // keeps the old entries.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        if (value) {
            mSelectedItemsIds.put(position, value);
        } else {
            // False deletes the key instead of storing false, which keeps getSelectedCount equal
            // to the number of picked positions.
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        // Returns the live array rather than a copy, so changes made by the caller affect this
        // adapter.
        return mSelectedItemsIds;
    }

    public boolean isSelecting(){

        return  mIsSelecting;
    }

    public void setIsSelecting(boolean isSelecting){

        mIsSelecting = isSelecting;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position){

        // The redraw repaints the visible rows, which clears the old highlight and draws the new
        // one.
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition(){

        return mSelectedPosition;
    }

}
