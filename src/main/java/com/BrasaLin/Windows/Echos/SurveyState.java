/*
 * Holds one survey entry's name, description, selection and answer, along with a string array
 * shared by the whole class.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.Question;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Refraction.RefractionContext;

public class SurveyState
  {
  private static String[] sharedStrings;

    public SurveyState()
      {
        String[] surveyStrings = getSharedStrings();
        // These two fields have no initializers, so the constructor sets them.
        answerIndex = -1;
        answer = "";
        // Each construction while a RefractionContext instance exists replaces the class-wide
        // array with a new one-element array, which every instance sees.
        if (RefractionContext.getInstance() != null)
          {
          setSharedStrings(new String[1]);
          }
      }

    public static void setSharedStrings(String[] value)
      {
        sharedStrings = value;
      }

    public static String[] getSharedStrings()
      {
        return sharedStrings;
      }

    public String name = "";
    public String description = "";
    public int selectedIndex = -1;
    public XtParadigmSurvey survey;
    Question primaryQuestion;
    Question secondaryQuestion;
    public int answerIndex;
    public String answer;

    /**
     * Runs once at class load, so the shared array is non-null before any constructor reads it.
     */
    static
      {
      if (getSharedStrings() == null)
        setSharedStrings(new String[1]);
      }

  }
