package org.telnofen.coevolution.core.config;

/**
   Thrown when a config value is missing or invalid, or the config cannot be loaded.
*/
public class ConfigException extends Exception
{
   public ConfigException(String message)
   {
      super(message);
   }

   public ConfigException(Throwable cause)
   {
      super(cause);
   }
}
