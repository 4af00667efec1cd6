package com.BrasaLin.Echos;

import com.PecosCore.Shared.SharedApplicationData;
import com.BrasaLin.Application.Installation;
import com.BrasaLin.Windows.Echos.EnvironmentChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

// Loads the Echos native library and gives access to the Echos environment and surveys.
public class EchosLoader {

    public static XtParadigmEnvironment environment;
    static Exception loadError;
    static UnsatisfiedLinkError nativeLinkError;
    static String echosUser;
    static boolean loaded;
    static boolean ready;
    private static final String[] strings;

    // Decodes the table of message strings.
    static {
        String[] decoded = new String[36];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        int chunkLength = '>';
        int position = -1;
        int key = 78;
        boolean lastBlob = false;
        while (true) {
            position++;
            if (blobLength == 0) break;
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 9;
                        break;
                    case 1:
                        mask = 93;
                        break;
                    case 2:
                        mask = 41;
                        break;
                    case 3:
                        mask = 54;
                        break;
                    case 4:
                        mask = 65;
                        break;
                    case 5:
                        mask = 53;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = blob.length();
            chunkLength = 3;
            position = -1;
            key = 97;
            lastBlob = true;
        }
        strings = decoded;
    }

    // -------------------------------------------------------------------------
    // Accessors
    // -------------------------------------------------------------------------

    /**
     * Getter method for the UnsatisfiedLinkError raised while loading the native library.
     * <p/>
     * Returns null if no linker error has occurred.
     *
     * @return the UnsatisfiedLinkError that caused loading to fail, or null
     */
    public static UnsatisfiedLinkError getNativeLinkError() {
        return nativeLinkError;
    }

    /**
     * Accessor method for the loaded flag.
     * <p/>
     *
     * @return   the loaded status of this EchosLoader
     */
    public static boolean isLoaded()
    {
        return loaded;
    }

    /**
     * Accessor method for the ready flag.
     * <p/>
     *
     * @return   the ready status of this EchosLoader
     */
    public static boolean isReady()
    {
        return ready;
    }

    /**
     * Get the current logged in EchosUser.
     *
     * @return    the echosUser
     */
    public static String getEchosUser2()
    {
        return echosUser;
    }

    /**
     * Returns the study info list of the XtParadigmEnvironment, or null if there is no environment.
     * <p/>
     */
    public static XtStudyInfoList getStudyInfo() {

        if(environment == null)
            return null;

        return environment.getStudyInfoList();
    }

    /**
     * Similar to listFileRecords().
     * <p/>
     */
    public static XtParadigmSurvey openSurvey(String s_file_name, String s_password, int open_mode) throws Exception {

        //Construct a unique key for this survey based on the filename and password.
        String s_key = s_file_name + "" + s_password;

        SurveyValidator.validate(s_file_name, s_password);

        XtParadigmSurvey o_survey = new XtParadigmSurvey(s_key, open_mode);

        boolean b_accessible = o_survey.isAccessible();

        //Retrieve latest error message.
        String s_message = o_survey.getErrorMessage();
        if (!(b_accessible))
            throw new Exception(strings[22] + s_file_name + strings[1] + s_message);

        if (!b_accessible) {

            System.out.println(strings[22] + s_file_name + " " + s_password);
        }

        int i_num_lines = o_survey.getLineCount();
        for(int i=0;i<i_num_lines;i++) {

            //Get the i-th line in this survey based upon line number.
            XtLineInfo o_line_info = o_survey.getLine(i);

            String s_line_name = o_line_info.getName();
            long repeat_num = o_line_info.getLineNumber();
        }
        return o_survey;
    }

    public static List<XtLineInfo> getLines(String s_file_name, String s_password, int open_mode) throws Exception {
        List<XtLineInfo> line_info_list;

        if(environment == null) {

            return null;
        }

        //Construct a unique key for this survey based on the filename and password.
        String s_key = s_file_name + "" + s_password;

        SurveyValidator.validate(s_file_name, s_password);

        XtParadigmSurvey o_survey = new XtParadigmSurvey(s_key, open_mode);

        boolean b_accessible = o_survey.isAccessible();

        //Retrieve latest error message.
        String s_message = o_survey.getErrorMessage();
        if (!(b_accessible))
            throw new Exception(strings[22] + s_file_name + strings[1] + s_message);

        line_info_list = new ArrayList<XtLineInfo>();

        int i_num_lines = o_survey.getLineCount();
        for(int i=0;i<i_num_lines;i++) {

            //Get the i-th line in this survey based upon line number.
            XtLineInfo o_line_info = o_survey.getLine(i);

            String s_line_name = o_line_info.getName();

            line_info_list.add(o_line_info);
        }

        return line_info_list;
    }

    /**
     * Opens a survey, prints its lines and returns its file records.
     */
    public static XtParadigmFileRecList listFileRecords(String s_file_name, String s_password, int open_mode)
            throws Exception {


        if(EchosLoader.environment == null) {

            return null;
        }

        //Construct a unique key for this survey based on the filename and password.
        String s_key = s_file_name + "" + s_password;

        SurveyValidator.validate(s_file_name, s_password);

        XtParadigmSurvey o_survey = new XtParadigmSurvey(s_key, open_mode);

        boolean b_accessible = o_survey.isAccessible();

        //Retrieve latest error message.
        String s_message = o_survey.getErrorMessage();
        if (!(b_accessible))
            throw new Exception(strings[21] + s_file_name + strings[34] + s_message);

        int i_num_lines = o_survey.getLineCount();
        for(int i=0;i<i_num_lines;i++) {

            //Get the i-th line in this survey based upon line number.
            XtLineInfo o_line_info = o_survey.getLine(i);

            String s_line_name = o_line_info.getName();
            long repeat_num = o_line_info.getLineNumber();
            System.out.println(s_line_name);
            System.out.println(repeat_num);
        }


        //Get the records for this survey.
        XtParadigmFileRecList o_file_rec_list = o_survey.getFileRecList();
        int i_num_file_records = o_file_rec_list.size();
        System.out.println(strings[24] + i_num_file_records);

        return o_file_rec_list;
    }

    /**
     * Constructor that sets the current Echos user.
     * */
    EchosLoader(String echosUser2) {

        echosUser = echosUser2;
    }

    /**
     * Returns whether the Echos environment has been created.
     *
     * @return true if the environment exists
     */
    public static boolean hasEnvironment() {

        if(environment == null) {

            return false;
        }

        return true;
    }

    /**
     * Checks the environment and loads the Echos native library; shows an error dialog on failure.
     *
     * @return true if load succeeded, false otherwise
     */
    public static boolean initialize() {

        boolean b_ready = EnvironmentChecker.warnIfEnvMissing(strings[28]);
        if(!b_ready) {

            return false;
        }

        boolean success = loadNativeLibrary();

        if(!success) {

            Exception err = EchosLoader.getLoadError();

            String s_title = strings[8];
            if(!loaded) {

                s_title = strings[3];
            }
            if(!ready) {

                s_title = strings[35];
            }

            String s_message = "";
            if(err != null) {

                s_message = err.getMessage();
            }

            //Show error dialog and abort.
            JOptionPane.showMessageDialog(null, s_message, s_title, JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return success;
    }

    /**
     * Loads the Echos native library for the installation named by the environment variable,
     * creates the XtParadigmEnvironment and stores the Echos user.
     * <p/>
     * Any exception is stored and can be read with getLoadError().
     *
     * @return   true if loaded, false otherwise.
     */
    public static boolean loadNativeLibrary() {

        try{

            if(loadError != null) {

                return false;
            }

            if(environment != null) {

                return true;
            }

            String s_echos_user = SharedApplicationData.singleton().getEchosUser();
            if(s_echos_user.equals("")) {

                UserPrompt.show();
            }

            s_echos_user = SharedApplicationData.singleton().getEchosUser();
            if(s_echos_user.equals("")) {

                JOptionPane.showMessageDialog(null, strings[11], strings[18], JOptionPane.ERROR_MESSAGE);
                return false;
            }

            String s_installation_dir = System.getenv(strings[30]);

            if(s_installation_dir == null) {

                JOptionPane.showMessageDialog(null, strings[20] + strings[10] + strings[2] + strings[32],
                        strings[29], JOptionPane.ERROR_MESSAGE);
                return false;
            }

            //Only a fixed set of installation values is accepted.
            boolean b_arch_found = false;
            try{

                if(s_installation_dir.equals(strings[6]))
                    b_arch_found = true;
                else if(s_installation_dir.equals(strings[13]))
                    b_arch_found = true;
                else if(s_installation_dir.equals(strings[33]))
                    b_arch_found = true;
                else if(s_installation_dir.equals(strings[14]))
                    b_arch_found = true;
                else if(s_installation_dir.equals(strings[5]))
                    b_arch_found = true;
            } catch (UnsatisfiedLinkError e) {

                throw e;
            }

            if(!b_arch_found) {

                JOptionPane.showMessageDialog(null, strings[15] + s_installation_dir + strings[16],
                        strings[29], JOptionPane.ERROR_MESSAGE);
                return false;
            }

            String s_uname = strings[12] + s_installation_dir + strings[7];
            String s_pecos_installation_location = Installation.getLocation();
            String s_pecos_services_file;
            String s_pecos_services_install_file;
            s_pecos_services_install_file = s_pecos_installation_location + strings[27] + s_uname;
            if(s_installation_dir.equals(strings[25])) {

                s_pecos_services_install_file = s_pecos_installation_location + strings[26];
            }
            if(s_installation_dir.equals(strings[25])) {

                s_pecos_services_file = strings[4] + s_uname;
            } else if(s_installation_dir.equals(strings[31])) {

                s_pecos_services_file = strings[9] + s_uname;
            } else {

                s_pecos_services_file = strings[0] + s_uname;
            }

            //Prefer the local library file if it exists, otherwise use the installation copy.
            String s_full_pathname_uname = s_pecos_services_install_file;
            File o_file_pecos_services = new File(s_pecos_services_file);
            if(o_file_pecos_services.exists()) {

                s_full_pathname_uname = o_file_pecos_services.getAbsolutePath();
            }

            //Load libraries.
            try{

                File o_file = new File(s_full_pathname_uname);
                if(!o_file.exists()) {

                    throw new Exception(strings[19] + s_full_pathname_uname);
                }

                System.load(s_full_pathname_uname);
            } catch (UnsatisfiedLinkError err) {

                nativeLinkError = err;
                String s_message = err.getMessage();
                throw new Exception(strings[23] + s_message);
            }

            loaded = true;
            echosUser = s_echos_user;

            environment = new XtParadigmEnvironment();

            XtStringList o_xtstring_list = new XtStringList();
            o_xtstring_list.add("");
            o_xtstring_list.add("");
            o_xtstring_list.add("");
            o_xtstring_list.add("");
            Result result = environment.initialize(o_xtstring_list);
            try{

                if(result.getCode() != 0) {

                    String s_result = result.getMessage();
                    throw new Exception(strings[17] + s_result);
                }
            } catch (UnsatisfiedLinkError e) {

                throw e;
            }

            UserSettings.setEchosUser(echosUser);
            ready = true;
        } catch (Exception err) {

            loadError = err;
            return false;
        }

        return true;
    }

    /**
     * Returns the Exception from the most recent failed load, or null if no exception has occurred.
     *
     * @return   the Exception caught during loading, or null
     */
    public static Exception getLoadError() {

        return loadError;
    }

    /**
     * Retrieves the value of the first line whose line number matches the given one.
     * <p/>
     *
     * @param  i_body_wave_time the line number to look for
     * @param  o_survey    the XtParadigmSurvey
     * @return             the value of the matching line, or "" if none matches
     * @throws Exception
     */
    public static String findLineValue(int i_body_wave_time, XtParadigmSurvey o_survey)
            throws Exception {

        String s_field_value = "";
        int i_num_lines = o_survey.getLineCount();
        for(int line_line_num = 0; line_line_num < i_num_lines; line_line_num++) {

            //Get the i-th line_line_num in this survey based upon line number.
            XtLineInfo o_line_info = o_survey.getLine(line_line_num);

            long body_wave_time = o_line_info.getLineNumber();
            if(body_wave_time == i_body_wave_time) {

                s_field_value = o_line_info.getValue();
                break;
            }
        }

        return s_field_value;
    }
}
