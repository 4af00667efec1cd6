/*
 * Checks whether a named environment variable is set and, if it is not, warns the user with a
 * message dialog. A static initializer fills a six-entry string table once, when the class loads.
 * warnIfEnvMissing later joins entries of that table around the variable name to build the warning
 * text.
 */
package com.BrasaLin.Windows.Echos;

import com.PecosCore.Shared.ExceptionMonitor;

import javax.swing.JOptionPane;

/**
Helper class to check if required environment variables exist
*/
public class EnvironmentChecker 
  {
  /**
   * Written only by the static initializer below; warnIfEnvMissing reads indices 0, 1, 3, 4 and 5.
   */
  private static final String lookupStrings[];

  /* Decode obfuscated string table */
  static
    {
    String[] decoded = new String[6];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '@';
    int position = -1;
    outer:
    while (true)
      {
      // Every character is XORed with key ^ mask; the key is 90 in the first segment and 50 in the
      // second.
      int key = 90;
      position++;
      if (packedLength == 0) { lookupStrings = decoded; break outer; }
      String chunk = packed.substring(position, position + chunkLength);
      int segment = -1;
      while (true)
        {
        char[] chars = chunk.toCharArray();
        int charIndex = 0;
        while (true)
          {
          if (chars.length <= charIndex)
            {
            String value = new String(chars).intern();
            switch (segment)
              {
              case 0:
                decoded[count++] = value;
                // After each chunk, the character at the next position gives the length of the
                // following chunk; passing the end closes the segment.
                if ((position += chunkLength) < packedLength)
                  {
                  chunkLength = packed.charAt(position);
                  break;
                  }
                lookupStrings = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if ((position += chunkLength) < packedLength)
                  {
                  chunkLength = packed.charAt(position);
                  continue outer;
                  }
                // The first segment's end switches to a second source with chunk length 22 and
                // resets position to -1, because position is incremented before each read.
                packed = "";
                packedLength = packed.length();
                chunkLength = '\u0016';
                position = -1;
                break;
              }
            key = 50;
            position++;
            chunk = packed.substring(position, position + chunkLength);
            segment = 0;
            break;
            }
          int mask;
          // The mask repeats every 7 characters, so index 7 uses the same mask as index 0.
          switch (charIndex % 7)
            {
            case 0:
              mask = 62;
              break;
            case 1:
              mask = 28;
              break;
            case 2:
              mask = 90;
              break;
            case 3:
              mask = 85;
              break;
            case 4:
              mask = 116;
              break;
            case 5:
              mask = 23;
              break;
            default:
              mask = 67;
              break;
            }
          chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
          charIndex++;
          }
        }
      }
    }

    /**
    Invokes message Dialog to warn if environment variable is missing.
    
    @return true if variable found, false otherwise.
    */
  public static boolean warnIfEnvMissing(String envName)
    {
    // Starts true and becomes false only on a null lookup; if an exception is thrown, it is
    // recorded and the value reached so far is returned.
    boolean retVal = true;
    try
      {
      String env = System.getenv(envName);
      if (env == null)
        {
        retVal = false;
        StringBuilder warningString = new StringBuilder();
        // The text is built from entries 5, 1, the name, 0, 4, then 3.
        warningString.append(lookupStrings[5]);
        warningString.append(lookupStrings[1] + envName + lookupStrings[0]);
        warningString.append(lookupStrings[4]);
        warningString.append(lookupStrings[3]);
        JOptionPane.showMessageDialog(null, warningString.toString());
        }
      }
        catch (Exception ex)
          {
          ExceptionMonitor.add(ex);
          }
    return retVal;
    }
  }
