/*
 * The drawable node of a cell: eight label slots with per-slot styles and an optional shadow
 * colour, drawn over an image picked by the cell's type and state. draw converts the cell's rect
 * from map units to view pixels through TimeConverter's scales, stretches the image over that
 * area, then lays the labels out as centred lines. Images load from assets on first use and are
 * cached, misses included, so a missing file is looked up only once.
 */
package platforms.Android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.map.core.Cell;
import app.map.core.Rect;
import app.map.core.TimeConverter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The node of a cell: its label texts with their styles and its effect, and its drawing: the
 * placeholder image of the cell's type and state stretched over its rect, the labels on top.
 */
public final class Sprite {
    /**
     * The style of a slot without one: element 0 indexes the palette and element 1 is the text
     * size in game pixels.
     */
    private static final int[] defaultStyle = {0, 16};
    /**
     * Loaded images by asset name; a name without an image maps to null.
     */
    private static final HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();

    /**
     * Position of a sprite that is not a cell's node, in map units.
     */
    public int x, y;
    private final String[] labels = new String[8];
    private final int[][] styles = new int[8][];
    private Integer tint;

    public Sprite(int[] style) {
        // Every slot starts with the same array; a null style, as PlatformBridge.create passes,
        // leaves every slot on the default.
        Arrays.fill(styles, style);
    }

    public void setPosition(int x, int y, Sprite parent) {
        this.x = x;
        this.y = y;
    }

    public void setLabel(int slot, String text) {
        labels[slot] = text;
    }

    public void setStyle(int slot, int[] style) {
        styles[slot] = style;
    }

    /**
     * Styles of labels 0 and 1.
     */
    public void setStyles(int[] first, int[] second) {
        styles[0] = first;
        styles[1] = second;
    }

    /**
     * The effect: the colour of the labels' shadow.
     */
    public void setTint(Integer tint) {
        this.tint = tint;
    }

    /**
     * Labels that repeat the one before are drawn once; the others stack in slot order, centred.
     */
    void draw(Canvas canvas, Cell cell, int[] palette) {
        Rect rect = cell.rect;
        // Map units to game pixels (divided by 2880), then to view pixels: absX 288000 with scaleX
        // 2 gives left 200.
        float left = rect.absX() / 2880f * TimeConverter.scaleX;
        float top = rect.absY() / 2880f * TimeConverter.scaleY;
        RectF area = new RectF(left, top, left + rect.width() / 2880f * TimeConverter.scaleX,
                top + rect.height() / 2880f * TimeConverter.scaleY);
        // The state-specific image is tried first, then the image for the type alone.
        Bitmap image = image("images/" + cell.type + "_" + cell.state + ".png");
        if (image == null) {
            image = image("images/" + cell.type + ".png");
        }
        if (image != null) {
            canvas.drawBitmap(image, null, area, null);
        }

        List<Integer> shown = new ArrayList<Integer>();
        for (int slot = 0; slot < labels.length; slot++) {
            // Each label is compared with the last label kept, not with the slot before it, so a
            // second equal label is dropped even when an empty slot lies between the two.
            if (labels[slot] != null
                    && (shown.isEmpty() || !labels[slot].equals(labels[shown.get(shown.size() - 1)]))) {
                shown.add(slot);
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        float line = 0;
        for (int slot : shown) {
            // Line height is the largest style size times scaleY times 1.25: sizes 16 and 20 with
            // scaleY 2 give 50.
            line = Math.max(line, style(slot)[1] * TimeConverter.scaleY * 1.25f);
        }
        // a tall cell (a dialog, a text box) has its lines at the top, others have them centred
        float baseline = area.height() > 4 * line ? area.top + line
                : area.centerY() - line * (shown.size() / 2f - 0.8f);
        for (int i = 0; i < shown.size(); i++) {
            int[] style = style(shown.get(i));
            // Without a palette labels are white.
            paint.setColor(palette != null ? palette[style[0]] : 0xFFFFFFFF);
            paint.setTextSize(style[1] * TimeConverter.scaleY);
            if (tint != null) {
                paint.setShadowLayer(1.5f, 1f, 1f, tint.intValue());
            }
            canvas.drawText(labels[shown.get(i)], area.centerX(), baseline + line * i, paint);
        }
    }

    private int[] style(int slot) {
        return styles[slot] != null ? styles[slot] : defaultStyle;
    }

    private static Bitmap image(String name) {
        // containsKey rather than a null check on get, because a failed load is cached as null and
        // must not be retried.
        if (!images.containsKey(name)) {
            Bitmap image = null;
            try {
                InputStream in = SolonGame.openAsset(name);
                image = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                // no image: the cell draws its labels only
            }
            images.put(name, image);
        }
        return images.get(name);
    }
}
