/*
 * Marks rows of the raw trace table by writing defaultValue into a fixed column when the current
 * row passes every enabled test. processRow reads per-row state inherited from
 * AbstractTraceScanner, such as the filter list, polygon membership, quality flag, offset and
 * rowIndex. It clears a single pass flag on any failed test and writes only if the flag survives.
 * Rows that fail are left untouched, and finish has nothing to release.
 */
package com.BrasaLin.Data.TraceTable;

import com.PecosCore.Shared.ExceptionMonitor;

public class FlagColumnWriter extends AbstractTraceScanner {

    /**
     * This class never looks the column up itself, so a caller must set a valid index before the
     * first processRow, because the sentinel goes straight to putFloat.
     */
    public int columnIndex = -9999;
    public float defaultValue = -9999;

    /**
     * When set, rows whose rawQualityFlag is 1 or more are not written.
     */
    public boolean skipEmpty = false;

    public boolean rangeEnabled = false;

    /**
     * Inclusive offset window used when rangeEnabled is set: with rangeMin 100 and rangeMax 500,
     * an offset of 500 passes and 600 does not.
     */
    public double rangeMin = 0;
    public double rangeMax = 0;

    public FlagColumnWriter() throws Exception { }

    @Override
    public void finish() throws Exception {
    }

    @Override
    public void processRow() throws Exception {

        int[] ints = AbstractTraceScanner.getSharedInts();

        try {

            boolean flag = true;
            boolean midCheck;

            try {
                int i = 0;
                while (true) {
                    if (i < selectedFilters.size()) {
                        midCheck = selectedFilters.get(i).inRange;
                        if (ints != null) {
                            break;
                        }
                        if (!midCheck) {
                            flag = false;
                        }
                        i++;
                        continue;
                    }
                    // Once the filter list is exhausted, the raw-data polygon test counts only
                    // when polygonCmpTest is on.
                    midCheck = polygonCmpTest;
                    break;
                }
            } catch (Exception ex) {
                throw ex;
            }

            try {
                if (midCheck && !inPolygonRawData) {
                    flag = false;
                }
            } catch (Exception ex) {
                throw ex;
            }

            try {
                if (polygonReceiverTest && !inPolygonReceiver) {
                    flag = false;
                }
            } catch (Exception ex) {
                throw ex;
            }

            try {
                if (polygonShotTest && !inPolygonShot) {
                    flag = false;
                }
            } catch (Exception ex) {
                throw ex;
            }

            try {
                if (skipEmpty) {
                    if (rawQualityFlag >= 1) {
                        flag = false;
                    }
                }
            } catch (Exception ex) {
                throw ex;
            }

            try {
                if (rangeEnabled) {
                    if (offset >= rangeMin && offset <= rangeMax) {
                        if (ints != null) {
                            flag = false;
                        }
                    } else {
                        flag = false;
                    }
                }
            } catch (Exception ex) {
                throw ex;
            }

            try {
                if (flag) {
                    rawTable.putFloat(rowIndex, columnIndex, defaultValue);
                }
            } catch (Exception ex) {
                throw ex;
            }

        } catch (Exception ex) {
            // Exceptions are recorded with ExceptionMonitor before being rethrown to the caller.
            ExceptionMonitor.add(ex);
            throw ex;
        }

    }
}
