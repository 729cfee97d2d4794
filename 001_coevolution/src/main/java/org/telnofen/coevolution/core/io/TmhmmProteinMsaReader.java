/*
 * Reads a tmhmm alignment as protein sequences, using the inherited parser that splits each ">"
 * line at its first "**" into header and sequence and skips lines starting with ";".
 */
package org.telnofen.coevolution.core.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.telnofen.coevolution.core.data.DataFormatException;
import org.telnofen.coevolution.core.data.PfamFastaProteinSequence;
import org.telnofen.coevolution.core.data.Sequence;

/**
 * Loads in a .tmhmm document as a {@code MSA} container of 
 * PfamFastaProteinSequence objects.
 * 
 */
public class TmhmmProteinMsaReader extends TmhmmMsaReader {
    public TmhmmProteinMsaReader(InputStream is) {
    	super(is);
    }

    public TmhmmProteinMsaReader(Reader r) {
    	super(r);
    }

    /**
	 * Reads in the protein sequences as {@code PfamFastaProteinSequence} 
	 * objects. 
	 */
    @Override
	public Sequence readNextSequence() throws DataFormatException, IOException {
    	String header = readNextHeader();
    	// Null here means end of input or a line not starting with ">", and ends the read.
    	if(header == null) return null;

    	String seq = readNextSeqString();
    	// For ">p1 **MKV" the pushed-back remainder "MKV" is the sequence; null comes at end of
    	// input or from a following ">" line and is a format error.
    	if(seq == null) throw new DataFormatException("The sequence ["
    			+ header + "] is empty." );
    	
    	return new PfamFastaProteinSequence(header, seq);
    }

    public static void main(String[] argv) {		
		try {
		    BufferedReader br = new BufferedReader(new FileReader(argv[0]));
		    
		    TmhmmProteinMsaReader r = new TmhmmProteinMsaReader(br);
		    r.readMsa();
		} catch(Exception e) {
		    // A missing argument or an unreadable file is only printed.
		    e.printStackTrace();
		}	
    }
}
