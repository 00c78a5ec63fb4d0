/*
 * Loads an SVG map from the app's assets into a string and shows it twice in the inflated layout:
 * a grey copy rendered once, and a colour copy re-rendered each time setPartyColors rewrites fill
 * attributes in that string. Region ids, names and colour keys come from three string arrays read
 * in init and stored in static maps shared by every instance; the static colorToProvince uses
 * these maps to turn a pixel colour into a region name. The constructor's order matters: init sets
 * mapName and the lists before the file is read. setGreyScaleColors renders the grey image before
 * setting every listed region to the default fill and deleting the "area" path lines, so colour
 * renders start from that rewritten text. onMeasure sizes the view to the grey drawable's aspect
 * ratio.
 */
package com.ue.projects.framework.uegraphs.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ue.projects.framework.uegraphs.R;
import com.ue.projects.framework.uegraphs.layouts.FrameLayoutBounded;
import com.ue.projects.framework.uegraphs.listeners.OnClickAreaListener;
import com.ue.projects.framework.uegraphs.models.State;
import com.ue.projects.framework.uegraphs.svg.SVG;
import com.ue.projects.framework.uegraphs.svg.SVGBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * This class represents a Spanish map made to enable
 * areas selection
 */
public class UEMapGraphView extends FrameLayoutBounded {

    /**
     * Maps an id to its region name. Because all three maps are static, each new instance adds to
     * or overwrites entries that the others share.
     */
    public static HashMap<String,String> provinces_hash = new HashMap<String, String>();
    public static HashMap<String,String> provinces_hash_reverse = new HashMap<String, String>();
    /**
     * Keys are colour strings from colors_ids and values are ids, so colorToProvince needs two
     * lookups to reach a name.
     */
    public static HashMap<String,String> colors_hash = new HashMap<String, String>();
    public static OnClickAreaListener areaListener;
    Drawable greyDrawable;
    private String mapName;
    private static final String DEFAULT_MAP_NAME = "spain_map.svg";
    private static final boolean DEFAULT_ZOOM_ENABLED = true;
    private boolean zoomEnabled;
    private View root;
    private int statesCount = 0;
    private String svgString;
    private final String INIT_REGEX_ID = "id_prov=\"";
    private final String INIT_REGEX_PATH_PROV = "<path id_prov=\"";
    private final String INIT_REGEX_POLYGON_PROV = "<polygon id_prov=\"";
    private final String INIT_REGEX_FILL = " fill=\"#FF([A-Fa-f0-9]{6})\"";
    private final String INIT_REGEX_PROV = "<path id_prov=\"area\"";
    /**
     * Matches the closing quote of an id and a fill of '#' plus eight hex digits, so a region
     * written as id_prov="5" fill="#FF123456 is found for id 5.
     */
    private final String INIT_REGEX_BEGIN = "\" fill=\"#([A-Fa-f0-9]{8})";
    private final String INIT_REGEX_END = "\" fill=\"";
    /**
     * With '.' stopping at line breaks, each match removes the text from the area path tag to its
     * line end, one line-break character, and the rest of the next line.
     */
    private final String AREA_REGEX_REPLACE = "(?m)<path id_prov=\"area\" .*[\\n\\x0B\\x0C\\r\\u0085\\u2028\\u2029].*";
    /**
     * Not final because replaceDefaultColor swaps the fill it carries; setGreyScaleColors writes
     * this prefix after each listed id.
     */
    private String DEFAULT_COLOR = "\" fill=\"#FFD1D1D1";
    public static ArrayList<String> provinces_ids;
    public static ArrayList<String> colors_ids;
    public static ArrayList<String> ids;

    public static TouchImageView greyTouchImage;

    /**
     * Constructor
     *
     * @param context the activity context
     */
    public UEMapGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);                      // call constructor from super class
        init(attrs);                                // initialize attributes
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root = inflater.inflate(R.layout.frame_map, this);
        svgString = svgFileToString(context);
        statesCount = getNumStates(svgString);
        setImagesAndZoom(getColorMap(), getGreyMap(), zoomEnabled);
        replaceDefaultColor("#FFD1D1D1");
        setGreyScaleColors(getGreyMap());
    }

    /**
     * Initialize attributes from the layout file
     *
     * @param attrs attributes set
     */
    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MapWidget);
        mapName = a.getString(R.styleable.MapWidget_map_name);
        // A missing or empty map_name attribute falls back to spain_map.svg in assets.
        if(mapName == null || mapName.equals(""))
            mapName = DEFAULT_MAP_NAME;
        zoomEnabled = a.getBoolean(R.styleable.MapWidget_zoom_active, DEFAULT_ZOOM_ENABLED);
        // Only attributes actually set in the layout are visited, so an absent states, colors or
        // ids attribute leaves that list as it was.
        for(int i = 0; i < a.length(); i++) {
            if(a.getIndex(i) == R.styleable.MapWidget_states) {
                provinces_ids = new ArrayList(Arrays.asList(getResources().getStringArray(a.getResourceId(a.getIndex(i), 0))));
            }
            if(a.getIndex(i) == R.styleable.MapWidget_colors) {
                colors_ids = new ArrayList(Arrays.asList(getResources().getStringArray(a.getResourceId(a.getIndex(i), 0))));
            }
            if(a.getIndex(i) == R.styleable.MapWidget_ids) {
                ids = new ArrayList(Arrays.asList(getResources().getStringArray(a.getResourceId(a.getIndex(i), 0))));
            }
        }
        // The lists are static, so a list loaded by an earlier instance is kept here and the
        // library's default arrays are used only when none has been loaded yet.
        if (provinces_ids == null) {
            provinces_ids = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.provinces_ids)));
        }
        if (colors_ids == null) {
            colors_ids = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.colors_ids)));
        }
        if (ids == null) {
            ids = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.number_ids)));
        }
        // The maps must be filled before the constructor reads the SVG, because setGreyScaleColors
        // iterates provinces_hash.
        setHashMaps();
        a.recycle();
    }

    private void setHashMaps() {
        // Entries are paired by index, so provinces_ids and colors_ids need at least as many items
        // as ids. With ids[0]="1" and provinces_ids[0]="X", "1" maps to "X" and "X" maps back to
        // "1". A repeated key keeps the value from its last index.
        for (int i = 0; i < ids.size(); i++) {
            UEMapGraphView.provinces_hash.put(ids.get(i), provinces_ids.get(i));
            UEMapGraphView.provinces_hash_reverse.put(provinces_ids.get(i), ids.get(i));
            UEMapGraphView.colors_hash.put(colors_ids.get(i), ids.get(i));
        }
    }

    /**
     * Converts the map svg file into a string
     *
     * @param context the activity context
     * @return a string corresponding to the svg map
     */
    private String svgFileToString(Context context) {
        byte[] buffer = new byte[0];
        try {
            InputStream is = context.getAssets().open(mapName);
            // The buffer is sized from available() and filled by one read. If opening fails, it
            // stays empty and the map string is "".
            buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
        String svgString = new String(buffer);
        return svgString;
    }

    /**
     * Counts every id_prov=" occurrence and subtracts those that open an area path. Three tagged
     * shapes with one area path give 2. Advancing index by one lets the next search start just
     * past each match.
     */
    private int getNumStates(String str) {
        int index = 0, count = 0;
        while (true) {
            index = str.indexOf(INIT_REGEX_ID, index);
            if (index != -1) {
                count ++;
                index ++;
            } else {
                break;
            }
        }
        index = 0;
        while (true) {
            index = str.indexOf(INIT_REGEX_PROV, index);
            if (index != -1) {
                count --;
                index ++;
            } else {
                break;
            }
        }
        return count;
    }

    /**
     * Sets the images and enables/disables the zoom feature
     *
     * @param map minimap
     * @param zoomActive zoom enabled - true/disabled - false
     */
    private void setImagesAndZoom(TouchImageView map, TouchImageView zoom, boolean zoomActive) {
        // Both views get the same software layer, centred fit and zoom setting.
        map.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        map.setScaleType(ImageView.ScaleType.FIT_CENTER);
        map.setZoomListener(zoomActive);
        zoom.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        zoom.setScaleType(ImageView.ScaleType.FIT_CENTER);
        zoom.setZoomListener(zoomActive);
    }

    /**
     * Establecemos exactamente el color gris de cada provincia
     * en la version SVG del mapa.
     * @param zoom
     */
    private void setGreyScaleColors(TouchImageView zoom) {

        // Rendered before any rewrite, so the grey image keeps the fills written in the file.
        SVG svg = new SVGBuilder().readFromString(svgString).build();
        greyDrawable = new PictureDrawable(svg.getPicture());
        zoom.setImageDrawable(greyDrawable);

        // Each key is placed inside a regex, and replaceFirst changes only the first shape with
        // that id. For example, id_prov="5" fill="#FF123456 becomes id_prov="5" fill="#FFD1D1D1
        // with the default prefix.
        for (String state: provinces_hash.keySet()) {
            svgString = svgString.replaceFirst(
                    INIT_REGEX_ID + state + INIT_REGEX_BEGIN,
                    INIT_REGEX_ID + state + DEFAULT_COLOR);
        }
        svgString = svgString.replaceAll(AREA_REGEX_REPLACE, "");
    }

    /**
     * Each State's destColor replaces the quote, fill and full '#AARRGGBB' value, so it must begin
     * with '#'. It is also read as a regex replacement, so '$' or '\' in it would be interpreted.
     */
    public void setPartyColors(ArrayList<State> destColors) {
        int pos = destColors.size();
        HashMap<Integer, String> tmp_destColor = new HashMap<>();

        for (int y = 0; y < pos; y ++) {
            svgString = svgString.replaceFirst(INIT_REGEX_ID + destColors.get(y).getId() + INIT_REGEX_BEGIN, INIT_REGEX_ID + destColors.get(y).getId() + INIT_REGEX_END + destColors.get(y).getDestColor());

            if (destColors.get(y).getId() == 7 || destColors.get(y).getId() == 35 || destColors.get(y).getId() == 38 ||
                    destColors.get(y).getId() == 71 || destColors.get(y).getId() == 72 || destColors.get(y).getId() == 73 ||
                    destColors.get(y).getId() == 352 || destColors.get(y).getId() == 353) {
                tmp_destColor.put(destColors.get(y).getId(), destColors.get(y).getDestColor());
            }
        }

        // Ids missing from the list keep the fill they already have.
        for (int id : new int[]{7, 35, 38, 71, 73, 352, 353}) {
            if (!tmp_destColor.containsKey(id)) {
                tmp_destColor.put(id, "#FF$1");
            }
        }

        // With fewer states than the map's ids minus three, shapes whose ids are 7, 35 or 38
        // followed by one digit are merged: their id is rewritten to the bare number and given
        // that number's colour. svgString keeps this change for later calls. Otherwise only the
        // four listed polygons are recoloured in place. For example, 10 states on a 52-id map take
        // the first branch.
        if (pos < provinces_hash.size()-3) {
            svgString = svgString.replaceAll("<path id_prov=\"7[0-9]\" fill=\"#FF([A-Fa-f0-9]{6})\"", "<path id_prov=\"7\" fill=\"" + tmp_destColor.get(7) + "\"");
            svgString = svgString.replaceAll("<path id_prov=\"35[0-9]\" fill=\"#FF([A-Fa-f0-9]{6})\"", "<path id_prov=\"35\" fill=\"" + tmp_destColor.get(35) + "\"");
            svgString = svgString.replaceAll("<path id_prov=\"38[0-9]\" fill=\"#FF([A-Fa-f0-9]{6})\"", "<path id_prov=\"38\" fill=\"" + tmp_destColor.get(38) + "\"");
            svgString = svgString.replaceAll("<polygon id_prov=\"7[0-9]\" fill=\"#FF([A-Fa-f0-9]{6})\"", "<polygon id_prov=\"7\" fill=\"" + tmp_destColor.get(7) + "\"");
            svgString = svgString.replaceAll("<polygon id_prov=\"35[0-9]\" fill=\"#FF([A-Fa-f0-9]{6})\"", "<polygon id_prov=\"35\" fill=\"" + tmp_destColor.get(35) + "\"");
            svgString = svgString.replaceAll("<polygon id_prov=\"38[0-9]\" fill=\"#FF([A-Fa-f0-9]{6})\"", "<polygon id_prov=\"38\" fill=\"" + tmp_destColor.get(38) + "\"");
        } else {
            svgString = svgString.replaceAll("<polygon id_prov=\"352\" fill=\"#FF([A-Fa-f0-9]{6})\"", "<polygon id_prov=\"352\" fill=\"" + tmp_destColor.get(352) + "\"");
            svgString = svgString.replaceAll("<polygon id_prov=\"353\" fill=\"#FF([A-Fa-f0-9]{6})\"", "<polygon id_prov=\"353\" fill=\"" + tmp_destColor.get(353) + "\"");
            svgString = svgString.replaceAll("<polygon id_prov=\"71\" fill=\"#FF([A-Fa-f0-9]{6})\"", "<polygon id_prov=\"71\" fill=\"" + tmp_destColor.get(71) + "\"");
            svgString = svgString.replaceAll("<polygon id_prov=\"73\" fill=\"#FF([A-Fa-f0-9]{6})\"", "<polygon id_prov=\"73\" fill=\"" + tmp_destColor.get(73) + "\"");
        }

        // The whole modified string is parsed again, and the colour view's previous drawable is
        // replaced.
        SVG svg = new SVGBuilder().readFromString(svgString).build();
        PictureDrawable drawable = new PictureDrawable(svg.getPicture());
        getColorMap().setImageDrawable(drawable);
    }

    public void replaceDefaultColor(String destColor) {
        // The current value is both the input and the pattern, so the whole string is swapped.
        // Passing "#FF00FF00" yields the prefix " fill="#FF00FF00.
        DEFAULT_COLOR = DEFAULT_COLOR.replaceAll(DEFAULT_COLOR, "\" fill=\"" + destColor);
    }

    /**
     * Gets the color map image view
     *
     * @return the colour map image view
     */
    private TouchImageView getColorMap() {
        return (TouchImageView) root.findViewById(R.id.map);
    }


    private TouchImageView getGreyMap() {
        return (TouchImageView) root.findViewById(R.id.map_grey);
    }

    /**
     * Method to determine the province
     * given a certain color in the map.
     * @param color pixel color
     * @return the province for that color, or "" on failure
     */
    public static String colorToProvince(int color) {
        try {
            // toHexString of an ARGB pixel is uppercased, so 0xFF12AB34 becomes "FF12AB34".
            // colors_ids keys must therefore be in that form, without '#'. An unknown colour gives
            // null at either lookup, and the method returns "".
            String province = provinces_hash.get(colors_hash.get(Integer.toHexString(color).toUpperCase()));
            return province != null ? province : "";
        }
        catch (NullPointerException | ArrayIndexOutOfBoundsException npe) {
            return "";
        }
    }

    /**
     * Sets the click area listener
     *
     * @param clickList the listener notified on area clicks
     */
    public void setClickAreaListener(OnClickAreaListener clickList) {
        // Stored in a static field, so the most recent listener set on any instance is the one
        // kept.
        areaListener = clickList;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // greyDrawable is null only before setGreyScaleColors has run; in that case the parent
        // measures normally.
        if(greyDrawable != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            int imageWidth = greyDrawable.getIntrinsicWidth();
            int imageHeight = greyDrawable.getIntrinsicHeight();

            // An intrinsic 400x500 drawable gives ratio 0.8, so a width of 1000 measures 1250 high.
            float ratio = ((float) imageWidth) / ((float) imageHeight);
            int h;

            // When the parent leaves the height open, it is derived from the width and the
            // drawable's ratio. An exact height is kept as given. Both dimensions are then forced
            // to EXACTLY for the parent's measure.
            if(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                    || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                h = (int) (width / ratio);
            } else {
                h = height;
            }

            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
