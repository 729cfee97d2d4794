package org.telnofen.coevolution.core.config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
   A config structure that is also a property.
*/
public class Config extends Properties
{
   /**
      Constructor. Creates an empty config structure.
   */
   public Config()
   {
   }

   /**
      Constructor. Loads the config data and creates a config structure as a property.
      @param configFile the file that contains the config data. Currently only ASCII text file is supported.
      @throws IOException if an I/O error has occurred.
   */
   public Config(File configFile) throws IOException
   {
      // Keys the file defines replace any with the same name; other keys stay.
      load(configFile);
   }

   /**
      Constructor. Loads the config data and creates a config structure as a property.
      @param inStream The stream that provides the config data.
      @throws IOException if an I/O error has occurred.
   */
   public Config(InputStream inStream) throws IOException
   {
      load(inStream);
   }

   /**
      Constructor. Copies the config data in the properties and creates a config structure as a property.
      @param props The properties that provides the config data.
      @throws IOException if an I/O error has occurred.
   */
   public Config(Properties props) throws IOException
   {
      // propertyNames() also covers the defaults of props, so those keys are copied here as
      // ordinary entries.
      load(props);
   }

   /**
      Constructor. Loads the config data and creates a config structure as a property.
      @param argv the array that contains the config data. Currently only ASCII text array is supported.
      @throws IOException if an I/O error has occurred.
   */
   public Config(String argv[]) throws IOException
   {
      load(argv);
   }

   /**
      Loads the config data.
      The data will overwrite the existing config data in this Config object.
      @param configFile the file that contains the config data. Currently only ASCII text file is supported.
      @throws IOException if an I/O error has occurred.
   */
   public void load(File configFile) throws IOException
   {
      InputStream inStream = new FileInputStream(configFile);
      try
      {
         load(inStream);
      }
      finally
      {
         inStream.close();
      }
   }

   /**
      Copies the config data in the properties.
      The data will overwrite the existing config data in this Config object.
      @param props the Properties that contains the config data.
      @throws IOException if an I/O error has occurred.
   */
   public void load(Properties props) throws IOException
   {
      // Keys already present are overwritten; keys that props lacks are kept.
      for(Enumeration names = props.propertyNames(); names.hasMoreElements(); )
      {
         String name = (String)names.nextElement();
         String value = props.getProperty(name);
         setProperty(name, value);
      }
   }

   /**
      Loads the config data.
      The data will overwrite the existing config data in this Config object.
      @param argv the array that contains the config data. Currently only ASCII text array is supported.
      @throws IOException if an I/O error has occurred.
   */
   public void load(String argv[]) throws IOException
   {
      // Each argument becomes one line. For example, {"a=1", "b=2"} gives "a=1\nb=2\n" where the
      // separator is "\n". An empty array loads nothing.
      byte[] lineSep = System.getProperty("line.separator").getBytes();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for(int i = 0; i < argv.length; i++)
      {
         // getBytes() uses the platform charset, while Properties.load(InputStream) reads ISO
         // 8859-1, so only ASCII arguments keep their characters.
         byte[] bytes = argv[i].getBytes();
         out.write(bytes, 0, bytes.length);
         out.write(lineSep, 0, lineSep.length);
      }
      load(new ByteArrayInputStream(out.toByteArray()));
   }

   /**
      Retrieves a property value in to a Set, assuming the property value is
      linked-up multiple words separated by the separator characters.
      @param propName the property name.
      @param sep the separator string.
      @return the property values in a Set.
   */
   public Set getPropertySet(String propName, String sep)
   {
      // LinkedHashSet keeps first-seen order and drops repeated tokens. A missing property gives
      // an empty set, never null.
      Set result = new LinkedHashSet();
      String propValue = getProperty(propName);
      if(propValue != null)
      {
         // Every character of sep acts as a delimiter, and empty tokens are skipped. For example,
         // "a,b,,a" with "," gives [a, b].
         StringTokenizer st = new StringTokenizer(propValue, sep);
         while(st.hasMoreTokens())
         {
            result.add(st.nextToken());
         }
      }
      return result;
   }
}
