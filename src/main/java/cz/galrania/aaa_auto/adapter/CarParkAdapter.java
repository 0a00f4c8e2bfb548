/*
 * Fills a result list from a mixed list of Car and BannerLocation objects using a single row
 * layout, item_car_park. A car row shows the name, an LPG icon, a price line and two lines of
 * parameters. A banner row hides the car part and shows only the banner image. The constructor
 * looks up the currency name once from the stored Stock rows. getView then picks the colours for
 * the selected or unselected state, builds the HTML text with them and binds it through a
 * ViewHolder tag. A separate SparseBooleanArray keeps a multi-selection of positions that callers
 * can change and read, and every change to it triggers a redraw.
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

public class CarParkAdapter extends BaseAdapter {

	private Context mContext;
    private ArrayList<Object> mCars;

    /**
     * Multi-selection keyed by list position. It only ever holds true values, because deselected
     * positions are deleted.
     */
    private SparseBooleanArray mSelectedItemsIds;
	private boolean mIsSelecting;
	/**
	 * Colour used inside the price font tags. getView overwrites it for every car row before
	 * building the text, so its starting value only matters until the first row is bound.
	 */
	private String priceColor = "#687179";
    /**
     * HTML separator placed between parameters. Like priceColor, it is reset for each car row to
     * match the selected or unselected state.
     */
    private String divider = "<font color=\"" + DIVIDER_COLOR + "\"> | </font>";
    /**
     * Currency name appended after each price. It stays empty when no Stock row matches the
     * market, and the price then ends with a bare space.
     */
    private String mCurrency = "";

    /**
     * Single highlighted row, separate from the multi-selection set. It defaults to 0, the first
     * item.
     */
    private int mSelectedPosition = 0;

    /**
     * Colour pairs for the normal and selected states. The selected values are white so the text
     * stays readable on the selected background.
     */
    private static final String PRICE_COLOR = "#687179";
    private static final String PRICE_SELECTED_COLOR = "#ffffff";
    private static final String DIVIDER_COLOR = "#C3CACF";
    private static final String DIVIDER_SELECTED_COLOR = "#ffffff";

	public CarParkAdapter(Context c,	ArrayList<Object> cars) {
		this.mContext = c;
		this.mCars = cars;
		mSelectedItemsIds = new SparseBooleanArray();

        setCurrency();
	}

    /**
     * Runs only from the constructor, so refill keeps the currency that was found then. Every
     * Stock row is checked against the stored market, and if several match, the last one wins.
     */
    private void setCurrency() {
        List<Stock> stocks = new Select().from(Stock.class).execute();
        Preferences mSettings = new Preferences(mContext);

        for (Stock stock : stocks) {
            if (stock.getCountryId().equals(mSettings.getMarket())) {
                mCurrency = stock.getCurrencyName();
            }
        }
    }

    @Override
	public int getCount() {
		return mCars.size();
	}

	@Override
	public Object getItem(int position) {
		return mCars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    public void refill(Context c, ArrayList<Object> cars) {
        this.mContext = c;
        this.mCars = cars;
        notifyDataSetChanged();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        String line = "";
        String line1 = "";
        String priceString = "";

        // The holder fields cover both the car layout and the banner view, so one inflated row can
        // be rebound as either kind.
        if(v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_car_park, null);

            ViewHolder holder = new ViewHolder();
            holder.rlResult = (RelativeLayout) v.findViewById(R.id.rlResult);
            holder.tvName = (RobotoTextView) v.findViewById(R.id.tvName);
            holder.tvPrice = (RobotoTextView) v.findViewById(R.id.tvPrice);
            holder.ivImage = (ImageView) v.findViewById(R.id.ivImage);
            holder.ivLpg = (ImageView) v.findViewById(R.id.ivLpg);
	        holder.tvParam1 = (RobotoTextView) v.findViewById(R.id.tvParam1);
	        holder.tvParam2 = (RobotoTextView) v.findViewById(R.id.tvParam2);
            holder.ivBanner = (ImageView) v.findViewById(R.id.ivBanner);
            holder.flResult = (FrameLayout) v.findViewById(R.id.flResult);

            v.setTag(holder);
        }

        // The check is for the exact Car class. Any other item is treated as a BannerLocation in
        // the else branch, so the list must hold only these two types.
        if(mCars.get(position).getClass().equals(Car.class)) {
            Car car = (Car) mCars.get(position);
            Lang lang = LangSingleton.getInstance().getLang();

            if(car != null) {
                ViewHolder holder = (ViewHolder) v.getTag();

                if(mSelectedPosition == position) {
                    // The padding is read first and reapplied after the background change. Setting
                    // a background drawable can replace a view's padding with the drawable's own
                    // padding.
                    int paddingBottom = holder.rlResult.getPaddingBottom();
                    int paddingTop = holder.rlResult.getPaddingTop();
                    int paddingRight = holder.rlResult.getPaddingRight();
                    int paddingLeft = holder.rlResult.getPaddingLeft();

                    holder.rlResult.setBackgroundResource(R.color.search_result_selected);
                    holder.rlResult.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                    holder.tvName.setTextColor(mContext.getResources().getColor(R.color.result_name_selected));
                    holder.tvParam1.setTextColor(mContext.getResources().getColor(R.color.result_description_selected));
                    holder.tvParam2.setTextColor(mContext.getResources().getColor(R.color.result_description_selected));
                    holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.result_name_selected));

                    priceColor = PRICE_SELECTED_COLOR;
                    divider = "<font color=\"" + DIVIDER_SELECTED_COLOR + "\"> | </font>";
                } else {
                    int paddingBottom = holder.rlResult.getPaddingBottom();
                    int paddingTop = holder.rlResult.getPaddingTop();
                    int paddingRight = holder.rlResult.getPaddingRight();
                    int paddingLeft = holder.rlResult.getPaddingLeft();

                    holder.rlResult.setBackgroundResource(R.drawable.button_selector);
                    holder.rlResult.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                    holder.tvName.setTextColor(mContext.getResources().getColor(R.color.result_name));
                    holder.tvParam1.setTextColor(mContext.getResources().getColor(R.color.result_description));
                    holder.tvParam2.setTextColor(mContext.getResources().getColor(R.color.result_description));
                    holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.result_name));

                    priceColor = PRICE_COLOR;
                    divider = "<font color=\"" + DIVIDER_COLOR + "\"> | </font>";
                }

                // A recycled row may last have shown a banner, so both containers get their
                // visibility set explicitly.
                holder.flResult.setVisibility(View.VISIBLE);
                holder.ivBanner.setVisibility(View.GONE);

                holder.tvName.setText(car.getBrand() + " " + car.getModel());

                // The fuel check ignores case and guards against null. A missing fuel value hides
                // the icon.
                if (car.getFuel() != null && car.getFuel().equalsIgnoreCase("LPG")) {
                    holder.ivLpg.setVisibility(View.VISIBLE);
                } else {
                    holder.ivLpg.setVisibility(View.GONE);
                }

                // prica hotovost
                if(car.getRegfee() > 0) {
                    if (lang != null) {
                        priceString += "<font color=\"" + priceColor + "\">" + lang.getCarListPriceCashTitle() + "</font>";
                    } else {
                        priceString += "<font color=\"" + priceColor + "\">" + mContext.getString(R.string.search_result_price) + "</font>";
                    }

                    if (car.isDph()) {
                        if (lang != null) {
                            priceString += "<font color=\"" + priceColor + "\"><small> " + lang.getCarListDphPriceTitle() + "</small></font>";
                        } else {
                            priceString += "<font color=\"" + priceColor + "\"><small> " + mContext.getString(R.string.search_result_include_dph) + "</small></font>";
                        }
                    }

                    holder.tvPrice.setText(Html.fromHtml(priceString + " " + Util.formatPrice(car.getPrice()) + " " + mCurrency));
                } else {
                    // buď hotovost nebo leasing
                    if(!car.isLeasing()) { // cena v hotovosti
                        if (lang != null) {
                            priceString += "<font color=\"" + priceColor + "\">" + lang.getCarListPriceCashTitle() + "</font>";
                        } else {
                            priceString += "<font color=\"" + priceColor + "\">" + mContext.getString(R.string.search_result_price) + "</font>";
                        }

                        if (car.isDph()) {
                            if (lang != null) {
                                priceString += "<font color=\"" + priceColor + "\"><small> " + lang.getCarListDphPriceTitle() + "</small></font>";
                            } else {
                                priceString += "<font color=\"" + priceColor + "\"><small> " + mContext.getString(R.string.search_result_include_dph) + "</small></font>";
                            }
                        }

                        holder.tvPrice.setText(Html.fromHtml(priceString + " " + Util.formatPrice(car.getPrice()) + " " + mCurrency));
                    } else { // cena v leasingu
                        // Leasing is shown only when the leasing price is lower than the cash
                        // price. For example, price 300000 and leasing 250000 shows the leasing
                        // label with 250000. With leasing 350000 it falls through to the cash
                        // label with 300000.
                        if(car.getPrice() > car.getLeasingPrice()) {
                            if (lang != null) {
                                priceString += "<font color=\"" + priceColor + "\">" + lang.getPriceLeasingTitle() + "</font>";
                            } else {
                                priceString += "<font color=\"" + priceColor + "\">" + mContext.getString(R.string.search_result_leasing) + "</font>";
                            }

                            if (car.isDph()) {
                                if (lang != null) {
                                    priceString += "<font color=\"" + priceColor + "\"><small> " + lang.getCarListDphPriceTitle() + "</small></font>";
                                } else {
                                    priceString += "<font color=\"" + priceColor + "\"><small> " + mContext.getString(R.string.search_result_include_dph) + "</small></font>";
                                }
                            }

                            holder.tvPrice.setText(Html.fromHtml(priceString + " " + Util.formatPrice(car.getLeasingPrice()) + " " + mCurrency));
                        } else { // cena v hotovosti neni vetsi nez leasing
                            if (lang != null) {
                                priceString += "<font color=\"" + priceColor + "\">" + lang.getCarListPriceCashTitle() + "</font>";
                            } else {
                                priceString += "<font color=\"" + priceColor + "\">" + mContext.getString(R.string.search_result_price) + "</font>";
                            }

                            if (car.isDph()) {
                                if (lang != null) {
                                    priceString += "<font color=\"" + priceColor + "\"><small> " + lang.getCarListDphPriceTitle() + "</small></font>";
                                } else {
                                    priceString += "<font color=\"" + priceColor + "\"><small> " + mContext.getString(R.string.search_result_include_dph) + "</small></font>";
                                }
                            }

                            holder.tvPrice.setText(Html.fromHtml(priceString + " " + Util.formatPrice(car.getPrice()) + " " + mCurrency));
                        }
                    }
                }

                // prvni rada
                if(car.getYear() > 0) {
                    // Every part added to either line ends with the divider, so a non-empty line
                    // always ends with exactly one trailing divider.
                    line += String.valueOf(car.getYear()) + divider;
                }

                if(car.getEngine() != null) {
                    line += car.getEngine() + divider;
                }

                if(car.getPerformance() > 0) {
                    line += String.valueOf(car.getPerformance()) + " " + mContext.getString(R.string.kw) + divider;
                }

                // druha radka
                if (car.getMileage() > 0) {
                    if (lang != null) {
                        line1 += Util.formatNumber(car.getMileage()) + " " + lang.getUnitKm() + divider;
                    } else {
                        line1 += Util.formatNumber(car.getMileage()) + " " + mContext.getString(R.string.km) + divider;
                    }
                }

                // drive4x4 is treated as a flag: any positive value adds the 4x4 label.
                if (car.getDrive4x4() > 0) {
                    if (lang != null) {
                        line1 += lang.getPricing4x4() + divider;
                    } else {
                        line1 += mContext.getString(R.string.drive4x4) + divider;
                    }
                }

                // A gearbox is listed only when its text matches the automat string resource,
                // ignoring case. Any other gearbox adds nothing.
                if (car.getGearbox() != null && car.getGearbox().equalsIgnoreCase(mContext.getString(R.string.automat))) {
                    line1 += car.getGearbox() + divider;
                }

                // potrebuju odseknout posledni divider, kterej tam necham
                int index = line.lastIndexOf(divider);

                // A non-negative index means the line is not empty, so the trailing divider is cut
                // by its length. For example, "2015 | 1.6 TDI | 77 kW | " becomes "2015 | 1.6 TDI
                // | 77 kW". An empty line gives -1 and stays empty.
                if(index >= 0) {
                    line = line.substring(0, line.length() - divider.length());
                }

                index = line1.lastIndexOf(divider);

                if(index >= 0) {
                    line1 = line1.substring(0, line1.length() - divider.length());
                }

                holder.tvParam1.setText(Html.fromHtml(line));
                holder.tvParam2.setText(Html.fromHtml(line1));

                holder.isBanner = false;

                // The thumbnail is loaded into ivImage for every car row, so a recycled row is
                // given the new car's image.
                PicassoHelper.getPicassoList(mContext, car.getThumbnail(), holder.ivImage);
            }
        } else {
            // je to banner
            BannerLocation banner = (BannerLocation) mCars.get(position);

            if(banner != null) {
                ViewHolder holder = (ViewHolder) v.getTag();
                holder.flResult.setVisibility(View.GONE);
                holder.ivBanner.setVisibility(View.VISIBLE);

                // The banner image is taken from the action the banner location points to.
                PicassoHelper.getPicassoList(mContext, banner.getAction().getBannerImageAndroid(), holder.ivBanner);

                holder.isBanner = true;
            }
        }

		return v;
	}

	static class ViewHolder {
        RelativeLayout rlResult;
        RobotoTextView tvName;
        RobotoTextView tvPrice;
        ImageView ivImage;
        ImageView ivLpg;
		RobotoTextView tvParam1;
		RobotoTextView tvParam2;
        ImageView ivBanner;
        FrameLayout flResult;
        boolean isBanner = false;
	}

	/**
	 * An absent position reads as false, so the first toggle selects it and the second removes it.
	 */
	public void toggleSelection(int position) {
		selectView(position, !mSelectedItemsIds.get(position));
	}
	
    public void removeSelection() {
    	// A new array replaces the old one rather than clearing it. A set obtained earlier from
    	// getSelectedIds keeps its old contents.
    	mSelectedItemsIds = new SparseBooleanArray();
    	notifyDataSetChanged();
    }

	/**
	 * Only true entries are stored and false ones are deleted. This keeps getSelectedCount equal
	 * to the number of selected positions.
	 */
	public void selectView(int position, boolean value) {
        if (value) {
        	mSelectedItemsIds.put(position, value);
        } else {
        	mSelectedItemsIds.delete(position);
        }

        notifyDataSetChanged();
    }
 
    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }
 
    /**
     * Returns the adapter's own array, not a copy, so later selectView calls show up in it until
     * removeSelection replaces it.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

	public boolean isSelecting() {
		return mIsSelecting;
	}

	/**
	 * The flag is stored and the list is asked to redraw.
	 */
	public void setIsSelecting(boolean isSelecting) {
		this.mIsSelecting = isSelecting;
		
		notifyDataSetChanged();
	}

    /**
     * Moves the highlight used by getView and redraws. This does not touch the multi-selection
     * set.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;

        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

}
