package com.lannotor.video.peight.entity;

import android.content.Context;

import com.marvhong.videoeffect.j.a;
import com.marvhong.videoeffect.j.b;

import java.util.ArrayList;

public class FilterModel {


    private int icon;
    private String name;
    private b type;

    /**
     * Builds one model per listed type. Array order is list order, so NONE lands at position 0,
     * the adapter's default selection.
     */
    public static ArrayList<FilterModel> getModels(Context context) {
        b[] types = {
                b.NONE,
                b.INVERT,
                b.SEPIA,
                b.BLACKANDWHITE,
                b.TEMPERATURE,
                b.OVERLAY,
                b.BARRELBLUR,
                b.POSTERIZE,
                b.CONTRAST,
                b.GAMMA,
                b.HUE,
                b.CROSSPROCESS,
                b.GRAYSCALE,
                b.CGACOLORSPACE
        };
        ArrayList<FilterModel> models = new ArrayList<>();
        for (b type : types) {
            FilterModel model = new FilterModel();
            model.setIcon(a.b(type));
            // The name is read from the given context's resources, so it follows that context's
            // locale.
            model.setName(context.getString(a.a(type)));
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

    public b getType() {
        return type;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(b type) {
        this.type = type;
    }
}
