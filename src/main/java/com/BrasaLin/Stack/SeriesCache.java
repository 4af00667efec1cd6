/*
 * Keeps one Page per point of a seismic line, stores those pages in a binary file, and draws their
 * samples on a plot. The constructor builds the pages from the line's coordinates. It then loads
 * stored page data if the file's leading page count matches, or writes a new file through save.
 * configure resamples every page with shared settings and records the first and last populated
 * pages, so it must run before interpolate. interpolate fills empty pages by blending the nearest
 * populated neighbours. Most methods log exceptions to ExceptionMonitor and fall back rather than
 * propagate them.
 */
package com.BrasaLin.Stack;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Range_Double;
import com.PecosCore.Tools.Tools_FileSystem;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;
import com.BrasaLin.Windows.Java2D.PlotArea;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class SeriesCache implements PaintListener {

    /**
     * Indexed by position along the line; each page's position field equals its list index.
     */
    protected ArrayList<Page> pages = new ArrayList<>();
    protected String fileName;

    protected float spacing, offset;
    /**
     * Output buffer of interpolate: each blended result is written into this same array, so
     * callers must copy it before the next call. configure reallocates it at sampleCount length.
     */
    protected float[] interpolated = new float[10];
    /**
     * firstIndex and lastIndex bound the populated pages, as recorded by the latest configure;
     * interpolate clamps to them.
     */
    protected int sampleCount = 10, firstIndex, lastIndex;

    protected boolean visible = true;

    public int pageCount() {
        return pages.size();
    }

    public SeriesCache(String fileName, int pageCount, SeismicLine seismicLine) {
        try {
            this.spacing = 4;
            this.offset = 0;
            this.fileName = fileName;
            for(int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                Page page = new Page();
                page.x = seismicLine.getPointX(pageIndex);
                page.y = seismicLine.getPointY(pageIndex);
                page.position = pageIndex;
                pages.add(page);
            }
            if(Tools_FileSystem.exists_file(this.fileName)) {
                // The file holds an int page count, then one record per page in index order,
                // matching what save writes.
                RandomAccessFile fin = new RandomAccessFile(this.fileName, lookupStrings[1]);
                int storedPages = fin.readInt();
                // On a count mismatch the pages keep only their coordinates, and the file is
                // neither read further nor rewritten.
                if(storedPages == pageCount) {
                    for(int pageIndex = 0; pageIndex < pageCount; pageIndex++)
                        pages.get(pageIndex).read(fin);
                }
                fin.close();
            } else
                save();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * An out-of-range index is logged and yields null instead of throwing.
     */
    public Page getPage(int pageIndex) {
        try {
            return pages.get(pageIndex);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    public int countPopulatedPages() {
        try {
            int count = 0;
            for (Page page : pages)
                if (page.getSampleCount() > 0)
                    count++;
            return count;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return 0;
    }

    public void configure(float offset, float spacing, int sampleCount) {
        try {
            // Lower bounds keep the grid usable; for example, configure(0, 1, 4) gives sampleCount
            // 10 and spacing 2.
            this.sampleCount = Math.max(sampleCount, 10);
            this.interpolated = new float[this.sampleCount];
            this.spacing = Math.max(spacing, 2);
            this.offset = offset;
            // Sentinels that the loop narrows to the lowest and highest indices of pages with
            // samples.
            this.firstIndex = 1000000;
            this.lastIndex = 0;
            for(int pageIndex = 0; pageIndex < pages.size(); pageIndex++) {
                Page page = pages.get(pageIndex);
                page.resample(this.offset, this.spacing, this.sampleCount);
                if(page.getSampleCount() > 0) {
                    this.firstIndex = Math.min(this.firstIndex, pageIndex);
                    this.lastIndex = Math.max(this.lastIndex, pageIndex);
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public float[] interpolate(int pageIndex) throws Exception {
        try {
            // Pages at or beyond either end of the populated span reuse that end page's resampled
            // data, so nothing is extrapolated.
            if(pageIndex <= this.firstIndex)
                return pages.get(this.firstIndex).getResampled();
            else if(pageIndex >= this.lastIndex)
                return pages.get(this.lastIndex).getResampled();
            Page page = pages.get(pageIndex);
            if(page.getSampleCount() > 0)
                return page.getResampled();
            // Here firstIndex < pageIndex < lastIndex and both ends are populated, so both scans
            // stop within the list.
            int beforeIndex = pageIndex - 1;
            Page before = pages.get(beforeIndex);
            while(before.getSampleCount() < 1)
                before = pages.get(--beforeIndex);
            int afterIndex = pageIndex + 1;
            Page after = pages.get(afterIndex);
            while(after.getSampleCount() < 1)
                after= pages.get(++afterIndex);
            // Weights are inverse distances. With before at 3, after at 8 and pageIndex 5, delta
            // is 5, beforePercent is 3/5 = 0.6 and afterPercent is 2/5 = 0.4.
            float delta = afterIndex - beforeIndex;
            float beforePercent = (afterIndex - pageIndex) / delta;
            float afterPercent = (pageIndex - beforeIndex) / delta;
            float beforeSamples[] = before.getResampled();
            float afterSamples[] = after.getResampled();
            for(int i = 0; i < sampleCount; i++)
                interpolated[i] = (beforePercent * beforeSamples[i]) + (afterPercent * afterSamples[i]);
            return interpolated;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            // Unlike the other methods, failures here are rethrown after logging, so callers see
            // them.
            throw ex;
        }
    }

    public void save() {
        try {
            // The count is written first so the constructor can check it before reading any page
            // records.
            RandomAccessFile fout = new RandomAccessFile(fileName, lookupStrings[0]);
            fout.writeInt(pages.size());
            for(int pageIndex = 0; pageIndex < pages.size(); pageIndex++)
                pages.get(pageIndex).write(fout);
            fout.close();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean isHidden(int index) {
        return false;
    }

    @Override
    public int getPriority(int sampleIndex) {
        return 0;
    }

    @Override
    public void paint(PaintContext paint, int width) {
        try {
            PlotArea plotArea = paint.plotArea;
            MapLayerType mapLayer = paint.layer;
            Graphics2D g2d = paint.graphics;

            g2d.setColor(Color.black);
            double xMultiplier = mapLayer.getScaleX();
            double xOffset = mapLayer.getOffsetX();
            double yMultiplier = mapLayer.getScaleY();
            double yOffset = mapLayer.getOffsetY();

            for(int pageIndex = 0; pageIndex < pages.size(); pageIndex++) {
                Page page = pages.get(pageIndex);
                page.screenX = -999999;
                // The screen x comes from the page index under the layer's x scale, not from the
                // page's stored x coordinate.
                page.screenX = (int) (xMultiplier * pageIndex + xOffset);
                for (int sampleIndex = 0; sampleIndex < page.getSampleCount(); sampleIndex++) {
                    Page.Sample sample = page.getSample(sampleIndex);
                    // Samples are plotted at their raw values, not their resampled values, under
                    // the layer's y scale and offset.
                    int y = (int) ((sample.value * yMultiplier) + yOffset);
                    // Draws a 5 by 5 square centred on the point (x from screenX-2 to screenX+2).
                    g2d.fillRect(page.screenX - 2, y - 2, 5, 5);
                }
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void beginPaint(PaintContext paint) {

    }

    @Override
    public void expandBounds(Range_Double range_x, Range_Double range_y, int width) {

    }

    @Override
    public void expandValueRange(Range_Double range, int samples) {

    }

    /**
     * File access modes, decoded once when the class loads.
     */
    private final static String lookupStrings[];
    static {
        String encoded = "";
        String[] decoded = new String[2];
        int count = 0;
        int length = encoded.length();
        char chunkLength = 2;
        int position = -1;
        // Reads successive chunks: each chunk is XORed character by character, and the character
        // after a chunk gives the next chunk's length.
        while (true) {
            if (length == 0) break;
            char[] chars = encoded.substring(++position, position + chunkLength).toCharArray();
            for (int charIndex = 0; charIndex < chars.length; charIndex++) {
                int key;
                // The key cycles with the character's index within the chunk, repeating every 7
                // characters.
                switch (charIndex % 7) {
                    case 0:
                        key = 71;
                        break;
                    case 1:
                        key = 14;
                        break;
                    case 2:
                        key = 44;
                        break;
                    case 3:
                        key = 117;
                        break;
                    case 4:
                        key = 93;
                        break;
                    case 5:
                        key = 119;
                        break;
                    default:
                        key = 40;
                        break;
                }
                chars[charIndex] ^= (3 ^ key);
            }
            // Interned results fill decoded in order, and the constructor and save pick the modes
            // by index.
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < length) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            break;
        }
        lookupStrings = decoded;
    }
}
