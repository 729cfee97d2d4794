/*
 * Reads a Stockholm alignment as nucleic acid sequences: readNextSequence pairs each inherited
 * header with the sequence string after it, and main reads the whole file named by the first
 * argument.
 */
package org.telnofen.coevolution.core.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.telnofen.coevolution.core.data.DataFormatException;
import org.telnofen.coevolution.core.data.PfamFastaNucleicAcidSequence;
import org.telnofen.coevolution.core.data.Sequence;

/**
 * Loads in a .stockholm document as a {@code MSA} container of 
 * PfamFastaNucleicAcidSequence objects.
 * 
 */
public class StockholmNucleicAcidMsaReader extends StockholmMsaReader {
    public StockholmNucleicAcidMsaReader(InputStream is) {
    	super(is);
    }

    public StockholmNucleicAcidMsaReader(Reader r) {
    	super(r);
    }
    
    /**
	 * Reads in the nucleic acid sequences as 
	 * {@code PfamFastaNucleicAcidSequence} objects. 
	 */
    @Override
	public Sequence readNextSequence() throws DataFormatException, IOException {
    	String header = readNextHeader();
    	// A null header returns null at once, before readNextSeqString is ever called.
    	if(header == null) return null;
    	
    	String seq = readNextSeqString();
    	// A header with no sequence string after it is a format error that names that header.
    	if(seq == null) throw new DataFormatException("The sequence ["
    			+ header + "] is empty." );

    	return new PfamFastaNucleicAcidSequence(header, seq);
    }

    public static void main(String[] argv) {		
		try {
		    BufferedReader br = new BufferedReader(new FileReader(argv[0]));
		    
		    StockholmNucleicAcidMsaReader r = new StockholmNucleicAcidMsaReader(br);
		    r.readMsa();
		} catch(Exception e) {
		    // Any failure, including a missing argument or an unreadable file, is only printed.
		    e.printStackTrace();
		}	
    }
}
