/*
 * Holds an alignment of equal-length sequences and answers per-column questions about it. Each
 * sequence is kept twice: in a list that fixes its row index and in a map keyed by its id, and the
 * add and remove methods keep both in step. The column methods walk the list in row order, so row
 * i of every result matches getSequence(i).
 */
package org.telnofen.coevolution.core.data;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MSA
{
   /**
    * -1 marks an empty alignment; the first addSequence sets it and removing the last sequence
    * resets it.
    */
   protected int sequenceLength = -1;
   protected List sequenceList = null;
   protected Map sequenceMap = null;

   public MSA()
   {
      sequenceList = new ArrayList();
      sequenceMap = new HashMap();
   }
   
   /**
    * Shallow copy: the list and map are new, but they hold the same Sequence objects, so a change
    * to one of those sequences shows in both alignments.
    */
   public Object clone()
   {
      MSA clonedMSA = new MSA();
      clonedMSA.sequenceLength = sequenceLength;
      for(int i = 0; i < sequenceList.size(); i++)
         clonedMSA.sequenceList.add(sequenceList.get(i));
      for(Iterator i = sequenceMap.keySet().iterator(); i.hasNext(); )
      {
         Object theKey = i.next();
         Object theValue = sequenceMap.get(theKey);
         clonedMSA.sequenceMap.put(theKey, theValue);
      }
      return clonedMSA;
   }

   public void addSequence(Sequence seq)
      throws DataFormatException
   {
      // The first sequence sets the length; after that, e.g. a length-120 alignment rejects a
      // 118-long sequence.
      if(sequenceList.size() != 0 && sequenceLength != seq.length())
         throw new DataFormatException("Sequence [" + seq.getId() + "] has a length different from the other sequences in the MSA.");
      sequenceLength = seq.length();
      // A repeated id only prints a warning; the sequence is not added and the row count stays the
      // same.
      if(sequenceMap.get(seq.getId()) == null)
      {
         sequenceList.add(seq);
         sequenceMap.put(seq.getId(), seq);
      }
      else
         System.out.println("Warning: duplicated sequence " + seq.getId());
   }

   public Sequence getSequence(String id)
   {
      return (Sequence)sequenceMap.get(id);
   }

   public Sequence getSequence(int i)
   {
      return (Sequence)sequenceList.get(i);
   }

   public int getSequenceLength()
   {
      return sequenceLength;
   }

   public void removeSequence(String id)
   {
      Sequence seq = (Sequence)sequenceMap.remove(id);
      if(seq != null)
         sequenceList.remove(seq);
      if(sequenceList.size() == 0)
         sequenceLength = -1;
   }

   public void removeSequence(int i)
   {
      Sequence seq = (Sequence)sequenceList.remove(i);
      if(seq != null)
         sequenceMap.remove(seq.getId());
      if(sequenceList.size() == 0)
         sequenceLength = -1;
   }
   
   public int size()
   {
      return sequenceList.size();
   }

   public char[] getChars(int site)
   {
      char[] result = new char[sequenceList.size()];
      for(int i = 0; i < sequenceList.size(); i++)
      {
         result[i] = ((Sequence)sequenceList.get(i)).charAt(site);
      }
      return result;
   }
   
   /**
    * Characters absent from the map encode as -1, e.g. the map {A:0, C:1} over a column A, -, C
    * gives [0, -1, 1].
    */
   public int[] encodeChars(int site, Map indexMap)
   {
      int[] result = new int[sequenceList.size()];
      for(int i = 0; i < sequenceList.size(); i++)
      {
         char ch = ((Sequence)sequenceList.get(i)).charAt(site);
         Integer index = (Integer)indexMap.get(new Character(ch));
         result[i] = (index == null ? -1 : index.intValue());
      }
      return result;
   }
   
   /**
    * The table is indexed by character code, so it must be long enough for every character in the
    * column; there is no -1 fallback here.
    */
   public int[] encodeChars(int site, int[] indexTable)
   {
      int[] result = new int[sequenceList.size()];
      for(int i = 0; i < sequenceList.size(); i++)
      {
         char ch = ((Sequence)sequenceList.get(i)).charAt(site);
         result[i] = indexTable[ch];
      }
      return result;
   }
   
   public BitSet containsChar(char ch, int site)
      throws ArrayIndexOutOfBoundsException
   {
      BitSet result = new BitSet(sequenceList.size());
      for(int i = 0; i < sequenceList.size(); i++)
      {
         Sequence seq = (Sequence)sequenceList.get(i);
         if(seq.charAt(site) == ch)
            result.set(i);
      }
      return result;
   }
   
   /**
    * Bit i is set when row i's character is any of the group's characters, e.g. group "AG" over
    * column A, C, G sets bits 0 and 2.
    */
   public BitSet containsChar(String charGroup, int site)
      throws ArrayIndexOutOfBoundsException
   {
      BitSet result = new BitSet(sequenceList.size());
      for(int i = 0; i < sequenceList.size(); i++)
      {
         Sequence seq = (Sequence)sequenceList.get(i);
         char ch = seq.charAt(site);
         for(int c = 0; c < charGroup.length(); c++)
         {
            if(ch == charGroup.charAt(c))
            {
               result.set(i);
               break;
            }
         }
      }
      return result;
   }
}
