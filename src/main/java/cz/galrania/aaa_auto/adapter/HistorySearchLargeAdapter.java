/*
 * Binds a mixed list of saved searches and banner entries to rows built from
 * item_search_saved_large, with child views cached in a ViewHolder tag. getView picks a path per
 * position by exact class. A HistorySearch fills the title, price and year ranges, mileage with
 * its divider, and a comma-joined parameter line. Every other element is cast to BannerLocation
 * and shows only its image. Texts come from the LangSingleton's Lang when present, otherwise from
 * string resources; refill and setSelectedPosition both change state and then call
 * notifyDataSetChanged.
 */
package cz.galrania.aaa_auto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cz.galrania.aaa_auto.R;
import cz.galrania.aaa_auto.entity.BannerLocation;
import cz.galrania.aaa_auto.entity.HistorySearch;
import cz.galrania.aaa_auto.entity.Lang;
import cz.galrania.aaa_auto.entity.LangSingleton;
import cz.galrania.aaa_auto.utility.PicassoHelper;
import cz.galrania.aaa_auto.widget.RobotoTextView;

import java.util.ArrayList;

public class HistorySearchLargeAdapter extends BaseAdapter {


    /**
     * Held by reference from the caller and swapped by refill. Elements must be HistorySearch or
     * BannerLocation, because getView casts each one to one of these.
     */
    private ArrayList<Object> mSavedSearch;
    private Context mContext;
    /**
     * Appended after each parameter piece; the final one is trimmed once the line is built.
     */
    private static final String COMMA = ", ";

    /**
     * Selected row index, initially the first row; changed here only through setSelectedPosition.
     */
    private int mSelectedPosition = 0;

    /**
     * Stores the caller's list reference, not a copy, so edits to that list show after
     * notifyDataSetChanged.
     */
    public HistorySearchLargeAdapter(Context context, ArrayList<Object> object) {
        mContext = context;
        mSavedSearch = object;
    }

    @Override
    public int getCount() {
        return mSavedSearch.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives the element at the position, or the boxed Integer 0 when no list is held.
        if (mSavedSearch != null) {
            return mSavedSearch.get(position);
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // All rows report the same id 0.
        return 0;
    }

    /**
     * Swaps the context and the list as a pair, then notifies so the attached view re-reads the
     * count and rebinds every visible row.
     */
    public void refill(Context context, ArrayList<Object> newAdverts) {
        this.mContext = context;
        this.mSavedSearch = newAdverts;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Only a new row pays for inflation and the view lookups; a recycled row reuses the
        // ViewHolder kept in its tag. The single layout carries both the search text block and the
        // banner image, plus the divider used next to mileage.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_search_saved_large, null);
            ViewHolder holder = new ViewHolder();
            holder.llItem = (LinearLayout) view.findViewById(R.id.llItem);
            holder.tvTitle = (RobotoTextView) view.findViewById(R.id.tvTitle);
            holder.tvPrice = (RobotoTextView) view.findViewById(R.id.tvPrice);
            holder.tvMileage = (RobotoTextView) view.findViewById(R.id.tvMileage);
            holder.tvYear = (RobotoTextView) view.findViewById(R.id.tvYear);
            holder.tvPriceName = (RobotoTextView) view.findViewById(R.id.tvPriceName);
            holder.tvMileageName = (RobotoTextView) view.findViewById(R.id.tvMileageName);
            holder.tvYearName = (RobotoTextView) view.findViewById(R.id.tvYearName);
            holder.tvParameters = (RobotoTextView) view.findViewById(R.id.tvParameters);
            holder.tvDivider = (RobotoTextView) view.findViewById(R.id.tvDivider);
            holder.ivBanner = (ImageView) view.findViewById(R.id.ivBanner);
            view.setTag(holder);
        }

        // The exact class must be HistorySearch, so subclasses and all other types go to the
        // BannerLocation branch below.
        if (mSavedSearch.get(position).getClass().equals(HistorySearch.class)) {
            HistorySearch historySearch = (HistorySearch) mSavedSearch.get(position);

            // Fetched per row; a null Lang makes each text fall back to the matching string
            // resource.
            Lang lang = LangSingleton.getInstance().getLang();

            if (historySearch != null) {
                ViewHolder holder = (ViewHolder) view.getTag();
                // Since a recycled row may have shown a banner, both the text block and the image
                // get their visibility reset on each bind.
                holder.llItem.setVisibility(View.VISIBLE);
                holder.ivBanner.setVisibility(View.GONE);
                // Shows "brand model" when both titles exist and only the brand when the model is
                // missing. A null brand or brand title yields the no-brand text and ignores any
                // model.
                if (historySearch.getBrand() != null && historySearch.getBrand().getTitle() != null) {
                    if (historySearch.getModel() != null && historySearch.getModel().getTitle() != null) {
                        holder.tvTitle.setText(historySearch.getBrand().getTitle() + " " + historySearch.getModel().getTitle());
                    } else {
                        holder.tvTitle.setText(historySearch.getBrand().getTitle());
                    }
                } else if (lang != null) {
                    holder.tvTitle.setText(lang.getStoredSearchesUndefinedBranchTitle());
                } else {
                    holder.tvTitle.setText(mContext.getString(R.string.search_history_no_brand));
                }

                String priceString = "";
                // Shown when either bound object exists, and each absent bound or null title
                // becomes the doesn't-matter text. Example: only a max title "2015" gives the
                // doesn't-matter text followed by " - 2015".
                if (historySearch.getMinPrice() != null || historySearch.getMaxPrice() != null) {
                    if (historySearch.getMinPrice() != null && historySearch.getMinPrice().getTitle() != null) {
                        priceString += historySearch.getMinPrice().getTitle();
                    } else {
                        if (lang != null) {
                            priceString += lang.getSearchDoesntMatter();
                        } else {
                            priceString += mContext.getString(R.string.search_not_selected);
                        }
                    }
                    priceString += " - ";
                    if (historySearch.getMaxPrice() != null && historySearch.getMaxPrice().getTitle() != null) {
                        priceString += historySearch.getMaxPrice().getTitle();
                    } else {
                        if (lang != null) {
                            priceString += lang.getSearchDoesntMatter();
                        } else {
                            priceString += mContext.getString(R.string.search_not_selected);
                        }
                    }
                    holder.tvPrice.setText(priceString);
                    holder.tvPrice.setVisibility(View.VISIBLE);
                    holder.tvPriceName.setVisibility(View.VISIBLE);
                } else {
                    holder.tvPrice.setVisibility(View.GONE);
                    holder.tvPriceName.setVisibility(View.GONE);
                }

                String yearString = "";
                // Follows the same min/max pattern as the price range; without either year, the
                // value and its label are both hidden.
                if (historySearch.getMinYear() != null || historySearch.getMaxYear() != null) {
                    if (historySearch.getMinYear() != null && historySearch.getMinYear().getTitle() != null) {
                        yearString += historySearch.getMinYear().getTitle();
                    } else {
                        if (lang != null) {
                            yearString += lang.getSearchDoesntMatter();
                        } else {
                            yearString += mContext.getString(R.string.search_not_selected);
                        }
                    }
                    yearString += " - ";
                    if (historySearch.getMaxYear() != null && historySearch.getMaxYear().getTitle() != null) {
                        yearString += historySearch.getMaxYear().getTitle();
                    } else {
                        if (lang != null) {
                            yearString += lang.getSearchDoesntMatter();
                        } else {
                            yearString += mContext.getString(R.string.search_not_selected);
                        }
                    }
                    holder.tvYear.setText(yearString);
                    holder.tvYear.setVisibility(View.VISIBLE);
                    holder.tvYearName.setVisibility(View.VISIBLE);
                } else {
                    holder.tvYear.setVisibility(View.GONE);
                    holder.tvYearName.setVisibility(View.GONE);
                }

                // The three labels are filled on every bind, whether or not their values are
                // visible.
                if (lang != null) {
                    holder.tvYearName.setText(lang.getYear());
                    holder.tvMileageName.setText(lang.getMileageTitle());
                    holder.tvPriceName.setText(lang.getPriceTitle());
                } else {
                    holder.tvYearName.setText(mContext.getString(R.string.search_history_year));
                    holder.tvMileageName.setText(mContext.getString(R.string.search_history_mileage));
                    holder.tvPriceName.setText(mContext.getString(R.string.search_history_price));
                }

                // The divider shares the mileage visibility, so it appears only when a mileage
                // title is present.
                if (historySearch.getMileage() != null && historySearch.getMileage().getTitle() != null) {
                    holder.tvMileage.setText(historySearch.getMileage().getTitle());
                    holder.tvMileage.setVisibility(View.VISIBLE);
                    holder.tvMileageName.setVisibility(View.VISIBLE);
                    holder.tvDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.tvMileage.setVisibility(View.GONE);
                    holder.tvMileageName.setVisibility(View.GONE);
                    holder.tvDivider.setVisibility(View.GONE);
                }

                // Pieces are added in a fixed order: the coachwork, fuel, displacement,
                // performance and colour texts, followed by the equipment flags. Each piece ends
                // with COMMA.
                String parametersString = "";
                if (historySearch.getCoachwork() != null && historySearch.getCoachwork().getName() != null) {
                    parametersString += historySearch.getCoachwork().getName() + COMMA;
                }
                if (historySearch.getFuel() != null && historySearch.getFuel().getName() != null) {
                    parametersString += historySearch.getFuel().getName() + COMMA;
                }
                if (historySearch.getDisplacement() != null && historySearch.getDisplacement().getTitle() != null) {
                    parametersString += historySearch.getDisplacement().getTitle() + COMMA;
                }
                if (historySearch.getPerformance() != null && historySearch.getPerformance().getTitle() != null) {
                    parametersString += historySearch.getPerformance().getTitle() + COMMA;
                }
                if (historySearch.getColor() != null && historySearch.getColor().getName() != null) {
                    parametersString += historySearch.getColor().getName() + COMMA;
                }
                // Each equipment flag counts as set when above zero, adding the localized feature
                // text; zero or a negative value adds nothing.
                if (historySearch.getDrive4x4() > 0) {
                    if (lang != null) {
                        parametersString += lang.getPricing4x4() + COMMA;
                    } else {
                        parametersString += mContext.getString(R.string.drive4x4) + COMMA;
                    }
                }
                if (historySearch.getNavigation() > 0) {
                    if (lang != null) {
                        parametersString += lang.getSearchNavigation() + COMMA;
                    } else {
                        parametersString += mContext.getString(R.string.navigation) + COMMA;
                    }
                }
                if (historySearch.getAirCondition() > 0) {
                    if (lang != null) {
                        parametersString += lang.getSearchAircondition() + COMMA;
                    } else {
                        parametersString += mContext.getString(R.string.air_condition) + COMMA;
                    }
                }
                if (historySearch.getAutoAitCondition() > 0) {
                    if (lang != null) {
                        parametersString += lang.getSearchAutoAircondition() + COMMA;
                    } else {
                        parametersString += mContext.getString(R.string.auto_air_condition) + COMMA;
                    }
                }
                if (historySearch.getParkAssistant() > 0) {
                    if (lang != null) {
                        parametersString += lang.getSearchAutoParkAssistant() + COMMA;
                    } else {
                        parametersString += mContext.getString(R.string.park_assistant) + COMMA;
                    }
                }
                if (historySearch.getTempomat() > 0) {
                    if (lang != null) {
                        parametersString += lang.getSearchTempomat() + COMMA;
                    } else {
                        parametersString += mContext.getString(R.string.tempomat) + COMMA;
                    }
                }
                if (historySearch.getXenon() > 0) {
                    if (lang != null) {
                        parametersString += lang.getSearchXenon() + COMMA;
                    } else {
                        parametersString += mContext.getString(R.string.xenon) + COMMA;
                    }
                }
                if (historySearch.getHeatedSeats() > 0) {
                    if (lang != null) {
                        parametersString += lang.getSearchHeatedSeats() + COMMA;
                    } else {
                        parametersString += mContext.getString(R.string.heated_seats) + COMMA;
                    }
                }
                if (historySearch.getHitch() > 0) {
                    if (lang != null) {
                        parametersString += lang.getSearchHitch() + COMMA;
                    } else {
                        parametersString += mContext.getString(R.string.hitch) + COMMA;
                    }
                }
                if (historySearch.getRoofRack() > 0) {
                    if (lang != null) {
                        parametersString += lang.getSearchRoofRack() + COMMA;
                    } else {
                        parametersString += mContext.getString(R.string.roof_rack) + COMMA;
                    }
                }
                // Because every piece ends with COMMA, a non-empty result always has a trailing
                // separator, and removing COMMA.length() characters drops only that. Example:
                // "Petrol, Hitch, " becomes "Petrol, Hitch".
                if (parametersString.indexOf(COMMA) >= 0) {
                    parametersString = parametersString.substring(0, parametersString.length() - COMMA.length());
                }
                // No parameters leaves an empty string, which hides the line rather than showing
                // it empty.
                if (parametersString.length() > 0) {
                    holder.tvParameters.setText(parametersString);
                    holder.tvParameters.setVisibility(View.VISIBLE);
                } else {
                    holder.tvParameters.setVisibility(View.GONE);
                }
                // Marks the holder as last bound to a saved search.
                holder.isBanner = false;
            }
        } else {
            // Reached by every element whose class is not exactly HistorySearch, so the list may
            // contain no third type.
            BannerLocation banner = (BannerLocation) mSavedSearch.get(position);
            if (banner != null) {
                ViewHolder holder = (ViewHolder) view.getTag();
                // Hides the search text block, leaving only the banner image in the row.
                holder.llItem.setVisibility(View.GONE);
                holder.ivBanner.setVisibility(View.VISIBLE);

                // Hands the context, the action's Android banner image address and ivBanner to
                // PicassoHelper. The action object is dereferenced directly, so it must be
                // non-null.
                PicassoHelper.getPicasso(mContext, banner.getAction().getBannerImageAndroid(), holder.ivBanner);
                holder.isBanner = true;
            }
        }


        return view;
    }

    /**
     * Saves the index and notifies the attached view so its rows are rebound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.mSelectedPosition = selectedPosition;
        this.notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return this.mSelectedPosition;
    }

    /**
     * Holds one row's cached child views in its tag, letting recycled rows skip findViewById.
     */
    static class ViewHolder {
        LinearLayout llItem;
        RobotoTextView tvTitle, tvPrice, tvPriceName, tvYear, tvYearName, tvMileage, tvMileageName, tvParameters, tvDivider;
        ImageView ivBanner;
        /**
         * Set true when the row was last bound as a banner, false when bound as a saved search.
         */
        boolean isBanner = false;
    }
}
