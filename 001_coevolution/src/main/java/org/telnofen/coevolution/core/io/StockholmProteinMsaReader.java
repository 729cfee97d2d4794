/*
 * Reads a Stockholm alignment as protein sequences: readNextSequence joins each header from the
 * inherited parser with the sequence string that follows it, and main reads the whole file named
 * by the first argument.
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
 * Loads in a .stockholm document as a {@code MSA} container of 
 * PfamFastaProteinSequence objects.
 * 
 */
public class StockholmProteinMsaReader extends StockholmMsaReader {
    public StockholmProteinMsaReader(InputStream is) {
    	super(is);
    }

    public StockholmProteinMsaReader(Reader r) {
    	super(r);
    }
    
    /**
	 * Reads in the protein sequences as {@code PfamFastaProteinSequence} 
	 * objects. 
	 */
    @Override
	public Sequence readNextSequence() throws DataFormatException, IOException {
    	String header = readNextHeader();
    	// A null header returns null straight away, so no sequence string is read.
    	if(header == null) return null;
    	
    	String seq = readNextSeqString();
    	// A header left without a sequence string is rejected with a format error naming it.
    	if(seq == null) throw new DataFormatException("The sequence ["
    			+ header + "] is empty." );
    	
    	return new PfamFastaProteinSequence(header, seq);
    }

    public static void main(String[] argv) {		
		try {
		    BufferedReader br = new BufferedReader(new FileReader(argv[0]));
		    
		    StockholmProteinMsaReader r = new StockholmProteinMsaReader(br);
		    r.readMsa();
		} catch(Exception e) {
		    // Errors, such as a missing argument or a file that can't be opened, are only printed.
		    e.printStackTrace();
		}	
    }
}
