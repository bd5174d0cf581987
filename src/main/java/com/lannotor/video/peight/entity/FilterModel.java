/*
 * Describes one video filter by icon resource, display name and FilterType, and builds the list of
 * filters offered to the user. getModels makes a new list on each call, with one entry for each
 * type in its fixed array. It takes the icon and name resource ids from FilterHelper and resolves
 * the name through the given Context.
 */
package com.lannotor.video.peight.entity;

import android.content.Context;

import com.marvhong.videoeffect.FilterHelper;
import com.marvhong.videoeffect.FilterType;

import java.util.ArrayList;

public class FilterModel {


    private int icon;
    private String name;
    private FilterType type;

    public static ArrayList<FilterModel> getModels(Context context) {
        // The array order is the list order, so NONE sits at position 0 and there are 14 entries
        // in all.
        FilterType[] types = {
                FilterType.NONE,
                FilterType.INVERT,
                FilterType.SEPIA,
                FilterType.BLACKANDWHITE,
                FilterType.TEMPERATURE,
                FilterType.OVERLAY,
                FilterType.BARRELBLUR,
                FilterType.POSTERIZE,
                FilterType.CONTRAST,
                FilterType.GAMMA,
                FilterType.HUE,
                FilterType.CROSSPROCESS,
                FilterType.GRAYSCALE,
                FilterType.CGACOLORSPACE
        };
        ArrayList<FilterModel> models = new ArrayList<>();
        for (FilterType type : types) {
            FilterModel model = new FilterModel();
            model.setIcon(FilterHelper.getIconRes(type));
            // The name is resolved when the list is built, so it follows the Context's language at
            // the time of the call.
            model.setName(context.getString(FilterHelper.getNameRes(type)));
            model.setType(type);
            models.add(model);
        }
        return models;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public FilterType getType() {
        return type;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(FilterType type) {
        this.type = type;
    }
}
