package com.BrasaLin.Data.TraceTable;

import com.PecosCore.Shared.ExceptionMonitor;

public class FlagColumnWriter extends AbstractTraceScanner {

    public int columnIndex = -9999;
    public float defaultValue = -9999;

    public boolean skipEmpty = false;

    public boolean rangeEnabled = false;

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
                    if (i < selected.size()) {
                        midCheck = selected.get(i).accepted;
                        if (ints != null) {
                            break;
                        }
                        if (!midCheck) {
                            flag = false;
                        }
                        i++;
                        continue;
                    }
                    midCheck = inPolygonMid;
                    break;
                }
            } catch (Exception ex) {
                throw ex;
            }

            try {
                if (midCheck && !inPolygonRegion) {
                    flag = false;
                }
            } catch (Exception ex) {
                throw ex;
            }

            try {
                if (inPolygonSecond && !inPolygonEnd) {
                    flag = false;
                }
            } catch (Exception ex) {
                throw ex;
            }

            try {
                if (inPolygonFirst && !inPolygonStart) {
                    flag = false;
                }
            } catch (Exception ex) {
                throw ex;
            }

            try {
                if (skipEmpty) {
                    if (foldValue >= 1) {
                        flag = false;
                    }
                }
            } catch (Exception ex) {
                throw ex;
            }

            try {
                if (rangeEnabled) {
                    if (offset >= rangeMin && offset <= rangeMax) {
                        flag = true;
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
                    traceTable.putFloat(rowIndex, columnIndex, defaultValue);
                }
            } catch (Exception ex) {
                throw ex;
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }

    }
}
