package org.telnofen.coevolution.core.data;

/**
   Thrown when data such as a sequence, an MSA or a tree does not have the expected format.
*/
public class DataFormatException extends Exception
{
   public DataFormatException(String message)
   {
      super(message);
   }
}
