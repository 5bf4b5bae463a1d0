package com.sybemex.forecastsdk.ui.locations.addLocation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.FontColorManager;
import com.sybemex.forecastsdk.models.BSSubscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The adapter that handles the customization and population of data into cells of list view for
 * alert preferences.
 */
class AlertPreferencesAdapter extends BaseAdapter {

	/**
	 * The field {@code context} stores the current context for the adapter.
	 */
    private final Context context;

	/**
	 * The field {@code isTablet} stores the flag for tablet display.
	 */
    private final boolean isTablet;

	/**
	 * The field {@code alertTypes} stores the alert types grouped by category.
	 */
    private HashMap<String, ArrayList<BSSubscription>> alertTypes;

	/**
	 * The field {@code categories} stores the list of categories for alerts.
	 */
    private List<String> categories;

	/**
	 * The field {@code changeListener} stores the reference to the delegate for alert changes.
	 */
    private AlertPreferencesAdapterChangeListener changeListener;

	/**
	 * The field {@code itemClickListener} stores the reference to the delegate for item clicks.
	 */
    private AlertPreferencesAdapterItemClickListener itemClickListener;

	/**
	 * The field {@code listView} stores a reference to the list view attached to the adapter.
	 */
    private ListView listView;

	/**
	 * The field {@code selectedIndex} stores the currently selected index.
	 */
    private int selectedIndex;

	/**
	 * Constructor called to init the adapter with custom values.
	 *
	 * @param context the context for the adapter.
	 * @param categories the list of categories for alerts.
	 * @param alertTypes the alert types grouped by category.
	 * @param listView the list view to attach to the adapter.
	 * @param isTablet the flag for tablet display.
	 */
    public AlertPreferencesAdapter(Context context, List<String> categories, HashMap<String, ArrayList<BSSubscription>> alertTypes, ListView listView, boolean isTablet) {
    	changeListener = null;
    	itemClickListener = null;
    	selectedIndex = -1;
    	this.isTablet = isTablet;
        this.context = context;
        this.alertTypes = alertTypes;
        this.categories = categories;
        setListView(listView);
    }

	/**
	 * Returns the alert type at the specific index.
	 *
	 * @param index the index to lookup the alert type.
	 * @return the valid alert type if possible otherwise null.
	 */
	private BSSubscription getAlertTypeAtPosition(int index) {
    	BSSubscription result;
    	int currentIndex;
    	List<BSSubscription> list;

    	result = null;
    	currentIndex = 0;
        for (String category : categories) {
            ++currentIndex;
			list = alertTypes.get(category);
			if (list != null) {
	            for (BSSubscription alertType : list) {
	                if (currentIndex == index) {
	                	result = alertType;
	                    break;
	                }
	                ++currentIndex;
	            }
			}
        }
        return result;
    }

	/**
	 * Returns the category at the specific index.
	 *
	 * @param index the index to lookup the category.
	 * @return the valid category if possible otherwise null.
	 */
	private String getCategoryAtPosition(int index) {
		String result;
		int currentIndex;
    	List<BSSubscription> list;

		result = null;
    	currentIndex = 0;
        for (String category : categories) {
			if (currentIndex == index) {
				result = category;
				break;
			}
            ++currentIndex;
			list = alertTypes.get(category);
			if (list != null) {
	            for (BSSubscription alertType : list) {
	                ++currentIndex;
	            }
			}
        }
        return result;
    }

	/**
	 * Gets the alert types associated with the current adapter.
	 *
	 * @return the alert types associated with the current adapter, keyed by their uuid.
	 */
	public HashMap<String, BSSubscription> getAlertTypes() {
		HashMap<String, BSSubscription> map;
		BSSubscription alertType;

		map = new HashMap<String, BSSubscription>();
		for (List<BSSubscription> arr : this.alertTypes.values()) {
			for (int i=0; i<arr.size(); ++i) {
				alertType = arr.get(i);
				map.put(alertType.getUuid(), alertType);
			}			
		}
		return map;
	}

	/**
	 * Gets the delegate listener for alert changes.
	 *
	 * @return the delegate listener for alert changes.
	 */
	public AlertPreferencesAdapterChangeListener getChangeListener() {
		return changeListener;
	}

	@Override
	public int getCount() {
	    int sum;

	    sum = 0;
		if (alertTypes!=null && categories!=null) {
			for (List<BSSubscription> alertArr : alertTypes.values()) {
	            sum += alertArr.size();
	        }
	        return sum + categories.size();
		}
		return sum;
	}

	/**
	 * Returns an integer representing the type of View: 0 for a category cell, 1 for an alert
	 * type cell.
	 *
	 * @return An integer representing the type of View
	 */
    @Override
    public int getItemViewType(int position) {
        return (getAlertTypeAtPosition(position) == null) ? 0 : 1;
    }

	/**
	 * Gets the list view attached to the current adapter.
	 * 
	 * @return the list view attached to the current adapter.
	 */
	public ListView getListView() {
		return listView;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
	    return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result;
		AlertTypeViewHolder alertTypeViewHolder;
	    CategoryViewHolder categoryViewHolder;
	    TextView categoryTextView;
		int cellTypeValue;

		result = convertView;
		cellTypeValue = getItemViewType(position);
	    if (result == null) {
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (cellTypeValue == 0) {
        			result = inflater.inflate(R.layout.cell_alert_type_category, parent, false);
                    categoryViewHolder = new CategoryViewHolder();
                    categoryViewHolder.categoryTextView = (TextView)result.findViewById(R.id.category_text_view);
                    categoryViewHolder.categoryTextView.setTextColor(FontColorManager.getInstance().alertTypeCategoryTextViewColor);
					categoryViewHolder.categoryTextView.setTypeface(FontColorManager.getInstance().alertTypeCategoryTextViewFont);
                    categoryViewHolder.categoryBackgroundView = (LinearLayout)result.findViewById(R.id.alert_type_category_text_view);
                    categoryViewHolder.categoryBackgroundView.setBackgroundColor(FontColorManager.getInstance().alertTypeCategoryTextViewBackgroundColor);
                    result.setTag(categoryViewHolder);
	        } else {
	        	result = inflater.inflate(R.layout.cell_alert_type, parent, false);
	        	alertTypeViewHolder = new AlertTypeViewHolder();
				alertTypeViewHolder.alertTypeDescriptionTextView = (TextView)result.findViewById(R.id.alert_type_description_text_view);
				alertTypeViewHolder.alertTypeDescriptionTextView.setTextColor(FontColorManager.getInstance().alertTypeDescriptionTextViewColor);
				alertTypeViewHolder.alertTypeDescriptionTextView.setTypeface(FontColorManager.getInstance().alertTypeDescriptionTextViewFont);
				alertTypeViewHolder.alertTypeTitleTextView =(TextView) result.findViewById(R.id.alert_type_title_text_view);
				alertTypeViewHolder.alertTypeTitleTextView.setTypeface(FontColorManager.getInstance().alertTypeTextViewFont);
				alertTypeViewHolder.alertTypeTitleTextView.setTextSize(FontColorManager.getInstance().alertTypeTextViewFontSize);
				alertTypeViewHolder.alertTypeToggleCheckBox = (CheckBox)result.findViewById(R.id.alert_type_toggle);
				alertTypeViewHolder.expandedArrowImageView= (ImageView)result.findViewById(R.id.arrow_image_view);
				alertTypeViewHolder.alertTypeToggleSwitch = (SwitchCompat) result.findViewById(R.id.enable_pref_switch);
	        	result.setTag(alertTypeViewHolder);
	        }
	    }

        if (cellTypeValue == 0) {
        	categoryViewHolder = (CategoryViewHolder)result.getTag();
        	categoryTextView = categoryViewHolder.categoryTextView;
        	categoryTextView.setText(getCategoryAtPosition(position));
      	} else {
			BSSubscription alertType;
			int categoryIndex;

        	alertTypeViewHolder = (AlertTypeViewHolder)result.getTag();
			alertType = getAlertTypeAtPosition(position);
			alertTypeViewHolder.expandedArrowImageView.setVisibility(isTablet? View.GONE: View.VISIBLE);
			if (selectedIndex == position) {
				alertTypeViewHolder.expandedArrowImageView.setImageResource(R.drawable.arrow_custom_down);
				alertTypeViewHolder.alertTypeDescriptionTextView.setVisibility(View.VISIBLE);
			} else {
				alertTypeViewHolder.expandedArrowImageView.setImageResource(R.drawable.arrow_custom_up);
				alertTypeViewHolder.alertTypeDescriptionTextView.setVisibility(View.GONE);
			}
			if (alertType != null) {
				alertTypeViewHolder.alertTypeTitleTextView.setText(alertType.getAlertTitle());
				alertTypeViewHolder.alertTypeDescriptionTextView.setText(alertType.getDescription());
				// Order matters here. If you update the checked state then set the listener inside the listener code we fire another
				// callback.
				alertTypeViewHolder.alertTypeToggleCheckBox.setOnCheckedChangeListener(null);
				alertTypeViewHolder.alertTypeToggleCheckBox.setChecked(alertType.isSubscribed());
				alertTypeViewHolder.alertTypeToggleSwitch.setOnCheckedChangeListener(null);
				alertTypeViewHolder.alertTypeToggleSwitch.setChecked(alertType.isSubscribed());
				alertTypeViewHolder.alertTypeTitleTextView.setTextColor(alertType.isSubscribed()? FontColorManager.getInstance().alertTypeTextViewColorIsSubscribed: FontColorManager.getInstance().alertTypeTextViewColorIsNotSubscribed);
				categoryIndex = categories.indexOf(alertType.getCategory());
				alertTypeViewHolder.alertTypeToggleCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
					if (changeListener != null) {
						changeListener.toggledCheckBox(categoryIndex, isChecked, alertType);
					}
				});
				alertTypeViewHolder.alertTypeToggleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
					if (changeListener != null) {
						changeListener.toggledCheckBox(categoryIndex, isChecked, alertType);
					}
				});

				if (BaronForecast.switchesOnPreferencesCell == true) {
					alertTypeViewHolder.alertTypeToggleSwitch.setVisibility(View.VISIBLE);
					alertTypeViewHolder.alertTypeToggleCheckBox.setVisibility(View.GONE);
				} else {
					alertTypeViewHolder.alertTypeToggleSwitch.setVisibility(View.GONE);
					alertTypeViewHolder.alertTypeToggleCheckBox.setVisibility(View.VISIBLE);
				}
			}
       	}
	    return result;
	}

	/**
	 * Sets the alert types to populate the list view.
	 *
	 * @param alertTypes the alert types to populate the list.
	 */
	public void setAlertTypes(HashMap<String, ArrayList<BSSubscription>> alertTypes) {
		this.alertTypes = alertTypes;
	}

	/**
	 * Sets the categories to populate the list view.
	 *
	 * @param categories the categories to populate the list.
	 */
	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	/**
	 * Sets the change delegate listener.
	 *
	 * @param changeListener the delegate listener for alert changes.
	 */
	public void setChangeListener(AlertPreferencesAdapterChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * Sets the item click delegate listener.
	 *
	 * @param itemClickListener the delegate listener for item clicks.
	 */
	public void setItemClickListener(AlertPreferencesAdapterItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Attaches a new list view to the current adapter.
	 * 
	 * @param listView the list view to attach to the current adapter.
	 */
	public void setListView(ListView listView) {
		this.listView = listView;
		this.listView.setOnItemClickListener((parent, view, position, id) -> {
			TextView localAlertTypeDescriptionTextView;
			ImageView localExpandedArrowImageView;
			boolean descriptionVisible;

			localAlertTypeDescriptionTextView =(TextView) view.findViewById(R.id.alert_type_description_text_view);
			localExpandedArrowImageView = (ImageView)view.findViewById(R.id.arrow_image_view);
			if (localAlertTypeDescriptionTextView != null && localExpandedArrowImageView != null) {
				descriptionVisible = (localAlertTypeDescriptionTextView.getVisibility() == View.VISIBLE);
				if (descriptionVisible) {
					localAlertTypeDescriptionTextView.setVisibility(View.GONE);
					localExpandedArrowImageView.setImageResource(R.drawable.arrow_custom_up);
				} else {
					localExpandedArrowImageView.setImageResource(R.drawable.arrow_custom_down);
					localAlertTypeDescriptionTextView.setVisibility(View.VISIBLE);
				}
				if (selectedIndex >= 0 && selectedIndex != position) {
					// Child views are indexed from the first visible row, not from the adapter start.
					View otherView = listView.getChildAt(selectedIndex - listView.getFirstVisiblePosition());
					if (otherView != null) {
						localAlertTypeDescriptionTextView =(TextView) otherView.findViewById(R.id.alert_type_description_text_view);
						localExpandedArrowImageView = (ImageView)otherView.findViewById(R.id.arrow_image_view);
						if (localAlertTypeDescriptionTextView != null) {
							localAlertTypeDescriptionTextView.setVisibility(View.GONE);
						}
						if (localExpandedArrowImageView != null) {
							localExpandedArrowImageView.setImageResource(R.drawable.arrow_custom_up);
						}
					}
				}
				selectedIndex = descriptionVisible ? -1 : position;
			}
		});
	}

	/**
	 * The {@code AlertPreferencesAdapterChangeListener} interface is the delegate listener for
	 * alert toggles.
	 */
    public interface AlertPreferencesAdapterChangeListener {

        /**
         * Called when a toggle was performed on the adapter.
         *
         * @param categoryIndex the index the category.
         * @param isSubscribed the flag determining if the alert is subscribed.
         * @param alertType the alert type underlying the data.
         */
        void toggledCheckBox(int categoryIndex, boolean isSubscribed, BSSubscription alertType);
    }

	/**
	 * The {@code AlertPreferencesAdapterItemClickListener} interface is the delegate listener for
	 * alert item clicks.
	 */
    public interface AlertPreferencesAdapterItemClickListener {

        /**
         * Called when an item was clicked.
         *
         * @param alertType the alert type for the item clicked.
         */
        void itemClicked(BSSubscription alertType);
    }

	/**
	 * The {@code AlertTypeViewHolder} class holds the views of an alert type cell in the adapter.
	 */
    private static class AlertTypeViewHolder {

        /**
         * Stores the text view for title in the cell.
         */
        TextView alertTypeTitleTextView;

        /**
         * Stores the text view for description in the cell.
         */
        TextView alertTypeDescriptionTextView;

        /**
         * Stores the image view for the arrow pointing up or down.
         */
        ImageView expandedArrowImageView;

        /**
         * Stores the check box for the states of the items.
         */
        CheckBox alertTypeToggleCheckBox;

		/**
		 * Stores the switch for the states of the items.
		 */
        SwitchCompat alertTypeToggleSwitch;
    }

	/**
	 * The {@code CategoryViewHolder} class holds the views of a category cell in the adapter.
	 */
    private static class CategoryViewHolder {

        /**
         * Stores the text view for the title in the category cell.
         */
        TextView categoryTextView;

        /**
         * Stores the view for the background in the category cell.
         */
        LinearLayout categoryBackgroundView;
    }
}
