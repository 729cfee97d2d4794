package org.telnofen.coevolution.core.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract implementation of the Sequence interface.  This skeletal
 * implementation implements all of the methods in the interface, including
 * setSequence.  Subclasses of this class only need to fill the static
 * character tables, hand them on in useTables and call the superclass
 * constructor and it will provide a fully working implementation.<br><br>
 *
 *
 */
public abstract class SequenceImpl
    implements Sequence
  {

  ////////////////////
  //INSTANCE FIELDS
  ////////////////////
  
  protected String     id                    = null;
  protected String     seq                   = null;
  protected int[]      gappedToUngappedTable = null;
  protected int[]      ungappedToGappedTable = null;
  protected int[]      gapIndexTable         = null;
  /**
   * These tables are static and hold the alphabet built last; the static lookups read them.
   * nameHash is indexed by character code, and a null entry marks a character that is not
   * accepted. nameHash must be filled before any constructor runs.
   */
  protected static String[] nameHash = null;
  protected static String[] groupHash = null;
  protected static String definedChars  = null;
  protected static String primitiveChars  = null;
  protected static String gapChars  = null;
  /**
   * This object's own tables, set by useTables when it is constructed. The instance methods read
   * these, so a protein and a nucleic acid sequence each keep their own alphabet.
   */
  protected String[] nameTable = null;
  protected String[] groupTable = null;
  protected String gapTable = null;

  ////////////////
  //CONSTRUCTORS
  ////////////////

  /**
   * Instantiates a new SequnceImpl object with the given id and sequence.
   * @param id the identifier for this Sequence.
   * @param seq the initial sequence.
   * @throws IllegalArgumentException when the sequence is null or empty.
   * @throws DataFormatException when the sequence is invalid.
   */
  public SequenceImpl(String id,String seq)
      throws DataFormatException, IllegalArgumentException
    {
    this.id=id;
    // setSequence reads the tables that useTables takes, so the subclass tables must already be
    // filled when this runs.
    useTables();
    setSequence(seq);
    }

  /**
   * Sets nameTable, groupTable and gapTable to the tables of this object's alphabet.
   */
  protected abstract void useTables();

  ///////////////////
  //Accessor methods
  ///////////////////

  public String getId()
    {
    return id;
    }

  public String getSequence()
    {
    return seq;
    }

  public String getUngappedSequence()
    {
    StringBuffer result=new StringBuffer("");
    for(int i=0;i<seq.length();i++)
      if(!isGap(i))
        result.append(seq.charAt(i));
    return result.toString();
    }

  public int length()
    {
    return seq.length();
    }

  public int ungappedLength()
    {
    // The number of non-gap sites. It is the size of the ungapped-to-gapped table.
    return ungappedToGappedTable.length;
    }

  public char charAt(int i)
    {
    return seq.charAt(i);
    }

  public static String getName(char ch)
    {
    // Characters past the end of the table give null instead of an index exception.
    if(ch>=nameHash.length)
      return null;
    return nameHash[ch];
    }

  public String getName(int i)
      throws ArrayIndexOutOfBoundsException
    {
    char ch=seq.charAt(i);
    return (ch>=nameTable.length) ? null : nameTable[ch];
    }

  public static String getGroup(char ch)
    {
    if(ch>=groupHash.length)
      return null;
    return groupHash[ch];
    }

  public String getGroup(int i)
      throws ArrayIndexOutOfBoundsException
    {
    char ch=seq.charAt(i);
    return (ch>=groupTable.length) ? null : groupTable[ch];
    }

  public static boolean inGroup(char ch,char groupCh)
    {
    // True when ch equals groupCh ignoring case, or when upper-cased ch appears in the group
    // string of groupCh. groupHash[groupCh] must be non-null, because this path has no range
    // check.
    return ((Character.toUpperCase(ch)==Character.toUpperCase(groupCh)) ||
            (groupHash[groupCh].indexOf(Character.toUpperCase(ch))!=-1));
    }

  public boolean inGroup(int i,char groupCh)
      throws ArrayIndexOutOfBoundsException
    {
    char ch=seq.charAt(i);
    return ((Character.toUpperCase(ch)==Character.toUpperCase(groupCh)) ||
            (groupTable[groupCh].indexOf(Character.toUpperCase(ch))!=-1));
    }

  public String getGapChars()
    {
    return gapTable;
    }

  public static boolean isGap(char ch)
    {
    return gapChars.indexOf(ch)!=-1;
    }

  public boolean isGap(int i)
      throws ArrayIndexOutOfBoundsException
    {
    return gapTable.indexOf(seq.charAt(i))!=-1;
    }

  public static String getDefinedChars()
    {
    return definedChars;
    }

  public static boolean isDefinedChar(char ch)
    {
    return definedChars.indexOf(ch)!=-1;
    }

  public static String getPrimitiveChars()
    {
    return primitiveChars;
    }

  public static boolean isPrimitiveChar(char ch)
    {
    return primitiveChars.indexOf(ch)!=-1;
    }

  public int getGappedIndex(int ungappedIndex)
      throws ArrayIndexOutOfBoundsException
    {
    return ungappedToGappedTable[ungappedIndex];
    }

  public int getUngappedIndex(int gappedIndex)
      throws ArrayIndexOutOfBoundsException
    {
    return gappedToUngappedTable[gappedIndex];
    }

  public int getGapIndex(int i)
      throws ArrayIndexOutOfBoundsException
    {
    return gapIndexTable[i];
    }

  //////////////////////////////////
  //Mutator and table building methods
  //////////////////////////////////

  /**
   * fully sets the sequence.
   */
  public void setSequence(String seq)
      throws DataFormatException, IllegalArgumentException
    {
    // Every character is validated before any field is assigned, so a rejected sequence leaves the
    // earlier state of this object unchanged.
    if((seq==null)||(seq.length()==0))
      throw new IllegalArgumentException("The sequence is null or empty.");
    for(int i=0;i<seq.length();i++)
      {
      char ch=seq.charAt(i);
      if((ch>=nameTable.length)||(nameTable[ch]==null))
        throw new DataFormatException("Invalid character ["+ch+"] at site "+i);
      }
    this.seq=seq;
    gappedToUngappedTable=new int[seq.length()];
    List ungappedToGappedList=new ArrayList();
    int ungappedCount=0;
    // For "A-C", gappedToUngapped becomes [0,-1,1] and ungappedToGapped becomes [0,2].
    for(int i=0;i<seq.length();i++)
      {
      if(isGap(i))
        gappedToUngappedTable[i]=-1;
      else
        {
        gappedToUngappedTable[i]=ungappedCount;
        ungappedToGappedList.add(new Integer(i));
        ungappedCount++;
        }
      }
    ungappedToGappedTable=new int[ungappedToGappedList.size()];
    for(int i=0;i<ungappedToGappedTable.length;i++)
      ungappedToGappedTable[i]=((Integer)ungappedToGappedList.get(i)).intValue();
    gapIndexTable=new int[seq.length()];
    int gapIndex=-1;
    boolean lastSiteIsGap=false;
    // Each run of consecutive gaps gets one number, counting from 0, and non-gap sites get -1. For
    // "A--C-" the table is [-1,0,0,-1,1].
    for(int i=0;i<seq.length();i++)
      {
      if(isGap(i))
        {
        if(!lastSiteIsGap)
          {
          gapIndex++;
          lastSiteIsGap=true;
          }
        gapIndexTable[i]=gapIndex;
        }
      else
        {
        gapIndexTable[i]=-1;
        lastSiteIsGap=false;
        }
      }
    }

  protected static void buildDefinedChars()
    {
    StringBuffer result=new StringBuffer();
    // This must be called after nameHash is filled. The result lists every accepted character in
    // code order.
    for(int i=0;i<nameHash.length;i++)
      if(nameHash[i]!=null)
        result.append((char) i);
    definedChars=result.toString();
    }

  protected static void buildPrimitiveChars()
    {
    StringBuffer result=new StringBuffer();
    for(int i=0;i<nameHash.length;i++)
      if((nameHash[i]!=null)&&(groupHash[i].length()==1))
        result.append((char) i);
    primitiveChars=result.toString();
    }

  }
