package com.BrasaLin.Ensemble.Worker.Geometry;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;

public class AzimuthOffsetWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
    protected Ensemble inputEnsemble;



    public AzimuthOffsetWorker()
    {
        inputEnsemble = null;

        try
        {
            displayName = strings[2];
            category = strings[6];
            description = strings[3];

            enabled = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }



    @Override public String uniqueID()
    {
        return strings[1];
    }



    public void handleParameterWidgetChanged(Object source)
    {
    }





    public void getParametersFromWidget()
    {
    }



    public boolean hasEditorWidget()
    {
        return false;
    }



    public JComponent editorWidget() throws Exception
    {
        try
        {
            throw new Exception(strings[7]);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }




    public void reloadEditorWidgetFromParams()
    {
    }




    protected void work(Ensemble ensemble) throws Exception
    {
        RefractionContext[] contexts = OffsetGridSearchWorker.getSharedContext();
        try
        {
            inputEnsemble = ensemble;

            boolean success = Tools_Ensemble.computeAzimuthAndOffset(ensemble);

            try
            {
                if (!success)
                {
                    workSucceeded = false;
                    errorMessage= strings[5];
                }
            }
            catch (Exception e) { throw passException(e); }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage= e.getMessage();
        }

        try
        {
            if (contexts == null)
            {
                RefractionContext.setState(new int[1]);
            }
        }
        catch (Exception e) { throw passException(e); }
    }



    public int outputCount()
    {
        return 1;
    }



    public boolean outputValid(int outputIdx) throws Exception
    {
        try
        {
            if (outputIdx != 0)
            {
                return false;
            }

            if (inputEnsemble == null)
            {
                return false;
            }

            return true;
        }
        catch (Exception e) { throw passException(e); }
    }



    public String outputName(int outputIdx) throws Exception
    {
        try
        {
            if (outputIdx == 0)
            {
                return strings[0];
            }
        }
        catch (Exception e) { throw passException(e); }

        return strings[4];
    }



    public Ensemble output(int outputIdx) throws Exception
    {
        try
        {
            if (outputIdx == 0)
            {
                return this.inputEnsemble;
            }
        }
        catch (Exception e) { throw passException(e); }

        return null;
    }











    private static final String[] strings;
    private static Exception passException(Exception nested) { return nested; }

    // Decodes the class's string table.
    static
    {
        String[] decoded = new String[8];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char partLength = '\u0007';
        int position = -1;
        outer: while (true) {
            int seed = 22;
            position++;
            if (encodedLength == 0) { strings = decoded; break outer; }
            String part = encoded.substring(position, position + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += partLength) < encodedLength) {
                                    partLength = encoded.charAt(position);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += partLength) < encodedLength) {
                                    partLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = ""
                                        .length();
                                partLength = '\u001a';
                                position = -1;
                                break;
                        }
                        seed = 38;
                        position++;
                        part = encoded.substring(position, position + partLength);
                        stage = 0;
                        break;
                    }
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 95;
                            break;
                        case 1:
                            key = 99;
                            break;
                        case 2:
                            key = 91;
                            break;
                        case 3:
                            key = 76;
                            break;
                        case 4:
                            key = 40;
                            break;
                        case 5:
                            key = 5;
                            break;
                        default:
                            key = 107;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                    index++;
                }
            }
        }
    }




}
