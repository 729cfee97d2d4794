package org.telnofen.coevolution.core.tasks;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.telnofen.coevolution.core.config.Config;
import org.telnofen.coevolution.core.config.ConfigException;
import org.telnofen.coevolution.core.data.MSA;
import org.telnofen.coevolution.core.stat.ChiSquare;
import org.telnofen.coevolution.core.stat.CommonStats;
import org.telnofen.coevolution.core.stat.CorrelationCoefficients;
import org.telnofen.coevolution.core.stat.ELSC;
import org.telnofen.coevolution.core.stat.InformationTheory;
import org.telnofen.coevolution.core.stat.NewMethods;
import org.telnofen.coevolution.core.stat.Quartets;
import org.telnofen.coevolution.core.stat.SCA;

/**
 * A class for calculating various coevolution scores from multiple sequence alignments.
 */
public class CoevolutionScoresCalculator {

  /**
   * Maps a char code to residue index 0 to 19, or -1 for anything else. It is filled in the static
   * block.
   */
  protected static int[] charIndexList = null;       // 256 characters
  /**
   * Same as charIndexList, but '-' and '.' map to 20.
   */
  protected static int[] withGapsCharIndexList = null;  // 256 characters

  /* change matrixes */
  protected static double[][] mcLachlanMat = null;  // McLachlan's matrix (21x21)
  protected static double[][] controlMat = null;    // Control matrix (20x20)
  protected static double[][] withGapsControlMat = null; // Control matrix (21x21)

  /**
   * Indexed like charIndexList. The 21st entry is the gap volume.
   */
  protected static double[] resVolumes = null;    // corresponds to charIndexList
  protected static double[][] volumeMat = null;   // change in volume matrix (20x20)
  protected static double[][] withGapsVolumeMat = null; // change in volume matrix (21x21)
  protected static double[][] absVolumeMat = null; // abs change in volume matrix (20x20)
  protected static double[][] withGapsAbsVolumeMat = null; // abs change in volume matrix (21x21)

  /**
   * Holds 20 entries only, so there is no with-gaps pI matrix.
   */
  protected static double[] resPIs = null;  // corresponds to charIndexList
  protected static double[][] pIMat = null; // change in pI matrix
  protected static double[][] absPIMat = null; // abs change in pI matrix

  protected static double[] resHydropathy = null;    // corresponds to charIndexList
  protected static double[][] hydropathyMat = null;  // change in hydropathy matrix (20x20)
  protected static double[][] absHydropathyMat = null;  // abs change in hydropathy matrix (20x20)

  /**
   * simMatrices, charIndexLists and simSigns are parallel arrays. An entry added to one must go
   * into all three at the same index, and into the m tests and header blocks.
   */
  protected static double[][][] simMatrices  // available similarity matrices
          = null;
  /**
   * Entry m is the lookup used with simMatrices[m]. Only withGapsCharIndexList reaches row 20 of a
   * 21x21 matrix.
   */
  protected static int[][] charIndexLists = null; // available charIndexLists
  /**
   * simSigns[m] is multiplied into every correlation printed for matrix m. It is -1 for the
   * signed-difference matrices (volume, pI, hydropathy) and 1 for McLachlan, the control matrices
   * and the abs matrices.
   */
  protected static int[] simSigns = null;         // available simSigns

  /* initialize statically held similarity matrices */
  static {

    /* build 256 character array for MSA char lookup */
    charIndexList = new int[256];
    // Characters that are not one of the 20 residues stay -1. The order assigned below, A R N D C
    // E Q G H I L K M F P S T W Y V, is the row and column order of every matrix and property
    // array in this class. Upper and lower case share an index.
    Arrays.fill(charIndexList, -1);
    int index = 0;
    charIndexList['a'] = charIndexList['A'] = index++;
    charIndexList['r'] = charIndexList['R'] = index++;
    charIndexList['n'] = charIndexList['N'] = index++;
    charIndexList['d'] = charIndexList['D'] = index++;
    charIndexList['c'] = charIndexList['C'] = index++;
    charIndexList['e'] = charIndexList['E'] = index++;
    charIndexList['q'] = charIndexList['Q'] = index++;
    charIndexList['g'] = charIndexList['G'] = index++;
    charIndexList['h'] = charIndexList['H'] = index++;
    charIndexList['i'] = charIndexList['I'] = index++;
    charIndexList['l'] = charIndexList['L'] = index++;
    charIndexList['k'] = charIndexList['K'] = index++;
    charIndexList['m'] = charIndexList['M'] = index++;
    charIndexList['f'] = charIndexList['F'] = index++;
    charIndexList['p'] = charIndexList['P'] = index++;
    charIndexList['s'] = charIndexList['S'] = index++;
    charIndexList['t'] = charIndexList['T'] = index++;
    charIndexList['w'] = charIndexList['W'] = index++;
    charIndexList['y'] = charIndexList['Y'] = index++;
    charIndexList['v'] = charIndexList['V'] = index++;

    /* build 256 character array for MSA with gaps char lookup */
    withGapsCharIndexList = new int[256];
    // Starts as a full copy of charIndexList, so residues keep 0 to 19 and every other character
    // stays -1 until the gap characters are added.
    Arrays.fill(withGapsCharIndexList, -1);
    for (int i = 0; i < withGapsCharIndexList.length; i++) {
      withGapsCharIndexList[i] = charIndexList[i];
    }
    // index is 20 here, one past the 20 residues, so '-' and '.' both map to row and column 20 of
    // the 21x21 matrices. This has to follow the copy loop, which would otherwise overwrite it
    // with -1.
    withGapsCharIndexList['-'] = withGapsCharIndexList['.'] = index++;

    /* McLachlan's matrix */
    mcLachlanMat = new double[][]{
            // A  R  N  D  C  E  Q  G  H  I  L  K  M  F  P  S  T  W  Y  V  -
            {8, 2, 3, 3, 1, 4, 3, 3, 3, 2, 2, 3, 3, 1, 4, 4, 3, 1, 1, 3, 0}, // A
            {2, 8, 3, 1, 1, 3, 5, 3, 5, 1, 2, 5, 1, 1, 3, 4, 3, 3, 2, 2, 0}, // R
            {3, 3, 8, 5, 1, 4, 4, 3, 4, 1, 1, 4, 2, 0, 1, 5, 3, 0, 2, 1, 0}, // N
            {3, 1, 5, 8, 1, 5, 4, 3, 4, 0, 1, 3, 2, 1, 3, 3, 3, 0, 1, 1, 0}, // D
            {1, 1, 1, 1, 9, 0, 0, 1, 3, 1, 0, 0, 3, 0, 0, 2, 2, 2, 1, 1, 0}, // C
            {4, 3, 4, 5, 0, 8, 5, 3, 2, 1, 1, 4, 1, 0, 4, 4, 4, 1, 2, 2, 0}, // E
            {3, 5, 4, 4, 0, 5, 8, 2, 4, 0, 3, 4, 3, 0, 3, 4, 3, 2, 1, 2, 0}, // Q
            {3, 3, 3, 3, 1, 3, 2, 8, 2, 1, 1, 3, 1, 0, 3, 3, 2, 1, 0, 2, 0}, // G
            {3, 5, 4, 4, 3, 2, 4, 2, 8, 2, 2, 4, 3, 4, 3, 3, 4, 3, 4, 2, 0}, // H
            {2, 1, 1, 0, 1, 1, 0, 1, 2, 8, 5, 1, 5, 3, 1, 2, 3, 3, 3, 5, 0}, // I
            {2, 2, 1, 1, 0, 1, 3, 1, 2, 5, 8, 2, 6, 5, 1, 2, 3, 3, 3, 5, 0}, // L
            {3, 5, 4, 3, 0, 4, 4, 3, 4, 1, 2, 8, 1, 0, 3, 3, 3, 1, 1, 2, 0}, // K
            {3, 1, 2, 2, 3, 1, 3, 1, 3, 5, 6, 1, 8, 5, 1, 2, 3, 1, 2, 4, 0}, // M
            {1, 1, 0, 1, 0, 0, 0, 0, 4, 3, 5, 0, 5, 9, 1, 2, 1, 6, 6, 3, 0}, // F
            {4, 3, 1, 3, 0, 4, 3, 3, 3, 1, 1, 3, 1, 1, 8, 3, 3, 0, 0, 2, 0}, // P
            {4, 4, 5, 3, 2, 4, 4, 3, 3, 2, 2, 3, 2, 2, 3, 8, 5, 3, 3, 2, 0}, // S
            {3, 3, 3, 3, 2, 4, 3, 2, 4, 3, 3, 3, 3, 1, 3, 5, 8, 2, 1, 3, 0}, // T
            {1, 3, 0, 0, 2, 1, 2, 1, 3, 3, 3, 1, 1, 6, 0, 3, 2, 9, 6, 2, 0}, // W
            {1, 2, 2, 1, 1, 2, 1, 0, 4, 3, 3, 1, 2, 6, 0, 3, 1, 6, 9, 3, 0}, // Y
            {3, 2, 1, 1, 1, 2, 2, 2, 2, 5, 5, 2, 4, 3, 2, 2, 3, 2, 3, 8, 0}, // V
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}  // -
    };

    /* Control matrix with zero scores on the diagonal and 1s elsewhere */
    controlMat = new double[20][];
    // With 0 on the diagonal and 1 elsewhere, controlMat[A][A] is 0 and controlMat[A][R] is 1, so
    // only whether the residue changed counts.
    for (int i = 0; i < 20; i++) {
      controlMat[i] = new double[20];
      Arrays.fill(controlMat[i], 1);
      controlMat[i][i] = 0;
    }

    /* Control matrix with zero scores on the diagonal and 1s elsewhere.  Gaps are not treated as noise */
    withGapsControlMat = new double[21][];
    // Same pattern at size 21, making the gap one more state: residue to gap is 1, gap to gap is
    // 0.
    for (int i = 0; i < 21; i++) {
      withGapsControlMat[i] = new double[21];
      Arrays.fill(withGapsControlMat[i], 1);
      withGapsControlMat[i][i] = 0;
    }

    /* residue volumes */
    //           A    R    N    D    C    E    Q    G    H    I    L    K    M    F    P    S    T    W    Y    V    -
    resVolumes = new double[]{88.6, 173.4, 114.1, 111.1, 108.5, 138.4, 143.8, 60.1, 153.2, 166.7, 166.7, 168.6, 162.9, 189.9, 112.7, 89.0, 116.1, 227.8, 193.6, 140.0, 0};
    // resVolumes has 21 entries, the last being a gap volume of 0, so it builds both the 20x20 and
    // 21x21 matrices. In the 21-wide ones, a change from A to gap is 88.6 - 0 = 88.6.
    volumeMat = populateResPropMat(resVolumes, 20, false);
    absVolumeMat = populateResPropMat(resVolumes, 20, true);
    withGapsVolumeMat = populateResPropMat(resVolumes, 21, false);
    withGapsAbsVolumeMat = populateResPropMat(resVolumes, 21, true);

    /* residue pIs */
    //     A     R     N     D     C     E     Q     G     H     I     L     K     M     F     P     S     T     W     Y     V
    resPIs = new double[]{6.01, 10.76, 5.41, 2.77, 5.07, 3.22, 5.65, 5.97, 7.59, 6.02, 5.98, 9.74, 5.74, 5.48, 6.48, 5.68, 5.87, 5.89, 5.66, 5.97};
    // resPIs has only 20 entries, so pI matrices can only be built at size 20. Asking for size 21
    // would throw ArrayIndexOutOfBoundsException. The same limit holds for hydropathy.
    pIMat = populateResPropMat(resPIs, 20, false);
    absPIMat = populateResPropMat(resPIs, 20, true);

    /* residue hydropathy values */
    //              A     R     N     D     C     E     Q     G     H     I     L     K     M     F     P     S     T     W     Y     V
    resHydropathy = new double[]{1.8, -4.5, -3.5, -3.5, 2.5, -3.5, -3.5, -0.4, -3.2, 4.5, 3.8, -3.9, 1.9, 2.8, -1.6, -0.8, -0.7, -0.9, -1.3, 4.2};
    // hydropathyMat[I][R] is 4.5 - (-4.5) = 9.0, and hydropathyMat[R][I] is -9.0. The abs matrix
    // holds 9.0 in both.
    hydropathyMat = populateResPropMat(resHydropathy, 20, false);
    absHydropathyMat = populateResPropMat(resHydropathy, 20, true);

    /* the available similarity matrices */
    simMatrices = new double[][][]{
            mcLachlanMat, controlMat, withGapsControlMat,
            volumeMat, withGapsVolumeMat, absVolumeMat,
            withGapsAbsVolumeMat, pIMat, absPIMat, hydropathyMat,
            absHydropathyMat
    };

    /* These define the char index lists to be used for each matrix above */
    charIndexLists = new int[][]{
            charIndexList, charIndexList, withGapsCharIndexList,
            charIndexList, withGapsCharIndexList, charIndexList,
            withGapsCharIndexList, charIndexList, charIndexList,
            charIndexList, charIndexList
    };

    /* These define the signs for each result of the matrices above */
    simSigns = new int[]{
            1, 1, 1,
            -1, -1, 1,
            1, -1, 1,
            -1, 1
    };

  }

  /* file writers */
  protected PrintWriter scoreFileWriter = null;
  /**
   * Null unless the matching SCA norm is selected and a file was given.
   */
  protected PrintWriter scaDBMeanFileWriter = null;
  protected PrintWriter scaTMMeanFileWriter = null;

  /* groupings, gaps, etc. */
  protected String[] charGroups = null;
  protected Map gapIndexMap = null;
  protected Map groupIndexMap = null;
  protected Map withGapsGroupIndexMap = null;

  /* config-based options */
  protected Set seqWeight = null;
  protected Set gapHandling = null;
  protected Set scoreFunc = null;
  protected Set changeMatrix = null;
  protected Set corrFunc = null;
  protected Set scaNorm = null;
  protected Set miNorm = null;

  /* SCA things */
  protected double[] dbMeanProbs = null;
  protected double[] tmMeanProbs = null;
  /**
   * Triangular per-pair SCA results indexed [larger site][smaller site]. They stay null unless the
   * matching norm is selected.
   */
  protected double[][] scaDBScores = null;
  protected double[][] scaTMScores = null;

  /**
   * Set to charGroups.length at the end of the constructor and passed as the entropy base.
   */
  protected int base = -1;

  /**
   * -1 means no column is cached yet, so the first computeScores call always builds the per-i
   * data.
   */
  protected int lastI = -1;
  /**
   * Indexed by m like simMatrices. Entries for unselected matrices stay null.
   */
  protected double[][] simListsI = null;
  protected double[][] simStatsI = null;
  protected int[][] rankListsI = null;
  protected double[][] rankStatsI = null;
  protected int[] groupIDsI = null;

  /**
   * Rebuilt for each new i when ELSC is selected, and null until then.
   */
  protected BitSet subsetSeqs = null;

  /**
   * Instantiate a new CoevolutionScoresCalculator instance.
   *
   * @param scoreFile      the output score file
   * @param scaDBMeanFile  optional database mean SCA perturbation score output file
   * @param scaTMMeanFile  optional transmembrane mean SCA perturbation score output file
   * @param msa            the precursor MSA
   * @param config         the config object
   */
  public CoevolutionScoresCalculator(
          File scoreFile,
          File scaDBMeanFile,
          File scaTMMeanFile,
          MSA msa,
          Config config) throws ConfigException, IOException {

    /* parse the residue grouping setting */
    System.out.print("Residue grouping: ");
    int resGroup = Integer.parseInt(config.getProperty("resGroup"));
    System.out.println(resGroup);
    // resGroup is checked before any file is opened, so a bad value throws without creating the
    // score file. A value that is not an integer fails earlier, in parseInt, with
    // NumberFormatException.
    if (resGroup < 0 || resGroup > 2) {
      throw new ConfigException("Invalid residue grouping.");
    }

    /* determine which genetic distance measures, if any, are to be used in weighting */
    System.out.print("Sequence weighting: ");
    // Each option set is a comma-separated list matched by exact string. So "case" and
    // "caseWithConsNorm" are independent choices, and an unrecognized value is never matched.
    seqWeight = config.getPropertySet("seqWeight", ",");
    System.out.println(seqWeight);

    /* gap handling setting */
    System.out.print("Gap handling: ");
    gapHandling = config.getPropertySet("gapHandling", ",");
    System.out.println(gapHandling);

    /* score function setting */
    System.out.print("Score function: ");
    scoreFunc = config.getPropertySet("scoreFunc", ",");
    System.out.println(scoreFunc);

    /* change matrix setting */
    System.out.print("Change matrix: ");
    changeMatrix = config.getPropertySet("changeMatrix", ",");
    System.out.println(changeMatrix);

    /* correlation function setting */
    System.out.print("Correlation function: ");
    corrFunc = config.getPropertySet("corrFunc", ",");
    System.out.println(corrFunc);

    /* SCA normalization setting */
    System.out.print("SCA normalization: ");
    scaNorm = config.getPropertySet("scaNorm", ",");
    System.out.println(scaNorm);

    /* MI normalization setting */
    System.out.print("MI normalization: ");
    miNorm = config.getPropertySet("miNorm", ",");
    System.out.println(miNorm);

    /* calculate the bins */
    String gapChars = msa.getSequence(0).getGapChars();
    // charGroups.length sets the number of histogram bins and the SCA columns per site. At the end
    // of the constructor it also becomes base.
    charGroups = ResidueGrouper.getCharGroups(resGroup);

    /* build the gap index map passed to SCA */
    gapIndexMap = new HashMap();
    // Gap characters come from the first sequence only, so the MSA must hold at least one
    // sequence. Every gap character maps to 0 in the map passed to SCA.
    for (int h = 0; h < gapChars.length(); h++) {
      gapIndexMap.put(new Character(gapChars.charAt(h)), new Integer(0));
    }

    /* grab the index maps using the grouping */
    groupIndexMap = ResidueGrouper.getIndexMap(resGroup, null);
    // There are two maps for the same grouping: one built without gap characters and one with the
    // MSA's gap characters. Histograms built from the second use charGroups.length + 1 bins.
    withGapsGroupIndexMap = ResidueGrouper.getIndexMap(resGroup, gapChars);

    /* open the scores file */
    scoreFileWriter =
            new PrintWriter(new FileWriter(scoreFile));

    /* output the data header */
    StringBuffer header = new StringBuffer("");

    /* positions and distance */
    header.append("Pos i (PDB)");
    // Header columns are appended in exactly the order computeScores prints values, block by block
    // and under the same config tests. Adding, removing or reordering a column on one side only
    // shifts every later value in each row under the wrong heading.
    header.append("\tPos j (PDB)");
    header.append("\tDistance");

    /* correlation */
    if (scoreFunc.contains("correlation")) {

      /* change matrixes */
      if (changeMatrix.contains("mcLachlan")) {
        if (corrFunc.contains("pearson")) {
          header.append("\tMcLachlan Pearson");
        }
        if (corrFunc.contains("spearman")) {
          header.append("\tMcLachlan Spearman");
        }
        if (corrFunc.contains("case")) {
          header.append("\tMcLachlan case analysis");
        }
        if (corrFunc.contains("caseWithConsNorm")) {
          header.append("\tMcLachlan case analysis (with cons. norm)");
        }
      }
      if (changeMatrix.contains("control")) {
        // Gap handling chooses the 20-wide (noise) or 21-wide (signal) matrix. McLachlan, pI and
        // hydropathy have one column set whatever the gap handling.
        if (gapHandling.contains("noise")) {
          if (corrFunc.contains("pearson")) {
            header.append("\tControl Pearson");
          }
          if (corrFunc.contains("spearman")) {
            header.append("\tControl Spearman");
          }
          if (corrFunc.contains("case")) {
            header.append("\tControl case analysis");
          }
          if (corrFunc.contains("caseWithConsNorm")) {
            header.append("\tControl case analysis (with cons. norm)");
          }
        }
        if (gapHandling.contains("signal")) {
          if (corrFunc.contains("pearson")) {
            header.append("\tWith gaps control Pearson");
          }
          if (corrFunc.contains("spearman")) {
            header.append("\tWith gaps control Spearman");
          }
          if (corrFunc.contains("case")) {
            header.append("\tWith gaps control case analysis");
          }
          if (corrFunc.contains("caseWithConsNorm")) {
            header.append("\tWith gaps control case analysis (with cons. norm.)");
          }
        }
      }
      if (changeMatrix.contains("volume")) {
        if (gapHandling.contains("noise")) {
          if (corrFunc.contains("pearson")) {
            header.append("\tVolume change Pearson");
          }
          if (corrFunc.contains("spearman")) {
            header.append("\tVolume change Spearman");
          }
          if (corrFunc.contains("case")) {
            header.append("\tVolume change case analysis");
          }
          if (corrFunc.contains("caseWithConsNorm")) {
            header.append("\tVolume change case analysis (with cons. norm.)");
          }
        }
        if (gapHandling.contains("signal")) {
          if (corrFunc.contains("pearson")) {
            header.append("\tWith gaps volume change Pearson");
          }
          if (corrFunc.contains("spearman")) {
            header.append("\tWith gaps volume change Spearman");
          }
          if (corrFunc.contains("case")) {
            header.append("\tWith gaps volume change case analysis");
          }
          if (corrFunc.contains("caseWithConsNorm")) {
            header.append("\tWith gaps volume change case analysis (with cons. norm.)");
          }
        }
      }
      if (changeMatrix.contains("absVolume")) {
        if (gapHandling.contains("noise")) {
          if (corrFunc.contains("pearson")) {
            header.append("\tAbs. volume change Pearson");
          }
          if (corrFunc.contains("spearman")) {
            header.append("\tAbs. volume change Spearman");
          }
          if (corrFunc.contains("case")) {
            header.append("\tAbs. volume change case analysis");
          }
          if (corrFunc.contains("caseWithConsNorm")) {
            header.append("\tAbs. volume change case analysis (with cons. norm.)");
          }
        }
        if (gapHandling.contains("signal")) {
          if (corrFunc.contains("pearson")) {
            header.append("\tWith gaps abs. volume change Pearson");
          }
          if (corrFunc.contains("spearman")) {
            header.append("\tWith gaps abs. volume change Spearman");
          }
          if (corrFunc.contains("case")) {
            header.append("\tWith gaps abs. volume change case analysis");
          }
          if (corrFunc.contains("caseWithConsNorm")) {
            header.append("\tWith gaps abs. volume change case analysis (with cons. norm.)");
          }
        }
      }
      if (changeMatrix.contains("pI")) {
        if (corrFunc.contains("pearson")) {
          header.append("\tpI change Pearson");
        }
        if (corrFunc.contains("spearman")) {
          header.append("\tpI change Spearman");
        }
        if (corrFunc.contains("case")) {
          header.append("\tpI change case analysis");
        }
        if (corrFunc.contains("caseWithConsNorm")) {
          header.append("\tpI change case analysis (with cons. norm.)");
        }
      }
      if (changeMatrix.contains("absPI")) {
        if (corrFunc.contains("pearson")) {
          header.append("\tAbs. pI change Pearson");
        }
        if (corrFunc.contains("spearman")) {
          header.append("\tAbs. pI change Spearman");
        }
        if (corrFunc.contains("case")) {
          header.append("\tAbs. pI change case analysis");
        }
        if (corrFunc.contains("caseWithConsNorm")) {
          header.append("\tAbs. pI change case analysis (with cons. norm.)");
        }
      }
      if (changeMatrix.contains("hydropathy")) {
        if (corrFunc.contains("pearson")) {
          header.append("\tHydropathy index change Pearson");
        }
        if (corrFunc.contains("spearman")) {
          header.append("\tHydropathy index change Spearman");
        }
        if (corrFunc.contains("case")) {
          header.append("\tHydropathy index change case analysis");
        }
        if (corrFunc.contains("caseWithConsNorm")) {
          header.append("\tHydropathy index change case analysis (with cons. norm.)");
        }
      }
      if (changeMatrix.contains("absHydropathy")) {
        if (corrFunc.contains("pearson")) {
          header.append("\tAbs. hydropathy index change Pearson");
        }
        if (corrFunc.contains("spearman")) {
          header.append("\tAbs. hydropathy index change Spearman");
        }
        if (corrFunc.contains("case")) {
          header.append("\tAbs. hydropathy index change case analysis");
        }
        if (corrFunc.contains("caseWithConsNorm")) {
          header.append("\tAbs. hydropathy index change case analysis (with cons. norm.)");
        }
      }
    }

    /* sca */
    if (scoreFunc.contains("sca")) {
      if (scaNorm.contains("dbMean")) {
        header.append("\tModified SCA score (norm.: DB mean)");
      }
      if (scaNorm.contains("tmMean")) {
        header.append("\tModified SCA score (norm.: TM mean)");
      }
    }

    /* elsc */
    if (scoreFunc.contains("elsc")) {
      header.append("\tELSC");
    }

    /* mutual information */
    if (scoreFunc.contains("mi")) {

      /* unweighted mutual information */
      if (seqWeight.contains("none")) {
        // MI columns nest as weighting, then gap handling, then normalizations 0 to 6, the same
        // nesting as the printing loop over the six joint distributions.
        if (gapHandling.contains("noise")) {
          if (miNorm.contains("0")) {
            header.append("\tMI(X,Y)");
          }
          if (miNorm.contains("1")) {
            header.append("\tMI(X,Y)/min{H(X|Y),H(Y|X)}");
          }
          if (miNorm.contains("2")) {
            header.append("\tMI(X,Y)/min{H(X),H(Y)}");
          }
          if (miNorm.contains("3")) {
            header.append("\tMI(X,Y)/max{H(X|Y),H(Y|X)}");
          }
          if (miNorm.contains("4")) {
            header.append("\tMI(X,Y)/max{H(X),H(Y)}");
          }
          if (miNorm.contains("5")) {
            header.append("\tMI(X,Y)/(H(X)+H(Y))");
          }
          if (miNorm.contains("6")) {
            header.append("\tMI(X,Y)/H(X,Y)");
          }
        }
        if (gapHandling.contains("signal")) {
          if (miNorm.contains("0")) {
            header.append("\tWith gaps MI(X,Y)");
          }
          if (miNorm.contains("1")) {
            header.append("\tWith gaps MI(X,Y)/min{H(X|Y),H(Y|X)}");
          }
          if (miNorm.contains("2")) {
            header.append("\tWith gaps MI(X,Y)/min{H(X),H(Y)}");
          }
          if (miNorm.contains("3")) {
            header.append("\tWith gaps MI(X,Y)/max{H(X|Y),H(Y|X)}");
          }
          if (miNorm.contains("4")) {
            header.append("\tWith gaps MI(X,Y)/max{H(X),H(Y)}");
          }
          if (miNorm.contains("5")) {
            header.append("\tWith gaps MI(X,Y)/(H(X)+H(Y))");
          }
          if (miNorm.contains("6")) {
            header.append("\tWith gaps MI(X,Y)/H(X,Y)");
          }
        }
      }

      /* tree-based sequence weighted mutual information */
      if (seqWeight.contains("tree")) {
        if (gapHandling.contains("noise")) {
          if (miNorm.contains("0")) {
            header.append("\tTree wtd. MI(X,Y)");
          }
          if (miNorm.contains("1")) {
            header.append("\tTree wtd. MI(X,Y)/min{H(X|Y),H(Y|X)}");
          }
          if (miNorm.contains("2")) {
            header.append("\tTree wtd. MI(X,Y)/min{H(X),H(Y)}");
          }
          if (miNorm.contains("3")) {
            header.append("\tTree wtd. MI(X,Y)/max{H(X|Y),H(Y|X)}");
          }
          if (miNorm.contains("4")) {
            header.append("\tTree wtd. MI(X,Y)/max{H(X),H(Y)}");
          }
          if (miNorm.contains("5")) {
            header.append("\tTree wtd. MI(X,Y)/(H(X)+H(Y))");
          }
          if (miNorm.contains("6")) {
            header.append("\tTree wtd. MI(X,Y)/H(X,Y)");
          }
        }
        if (gapHandling.contains("signal")) {
          if (miNorm.contains("0")) {
            header.append("\tWith gaps tree wtd. MI(X,Y)");
          }
          if (miNorm.contains("1")) {
            header.append("\tWith gaps tree wtd. MI(X,Y)/min{H(X|Y),H(Y|X)}");
          }
          if (miNorm.contains("2")) {
            header.append("\tWith gaps tree wtd. MI(X,Y)/min{H(X),H(Y)}");
          }
          if (miNorm.contains("3")) {
            header.append("\tWith gaps tree wtd. MI(X,Y)/max{H(X|Y),H(Y|X)}");
          }
          if (miNorm.contains("4")) {
            header.append("\tWith gaps tree wtd. MI(X,Y)/max{H(X),H(Y)}");
          }
          if (miNorm.contains("5")) {
            header.append("\tWith gaps tree wtd. MI(X,Y)/(H(X)+H(Y))");
          }
          if (miNorm.contains("6")) {
            header.append("\tWith gaps tree wtd. MI(X,Y)/H(X,Y)");
          }
        }
      }

      /* random walk sequence weighted mutual information */
      if (seqWeight.contains("walk")) {
        if (gapHandling.contains("noise")) {
          if (miNorm.contains("0")) {
            header.append("\tWalk Wtd. MI(X,Y)");
          }
          if (miNorm.contains("1")) {
            header.append("\tWalk Wtd. MI(X,Y)/min{H(X|Y),H(Y|X)}");
          }
          if (miNorm.contains("2")) {
            header.append("\tWalk Wtd. MI(X,Y)/min{H(X),H(Y)}");
          }
          if (miNorm.contains("3")) {
            header.append("\tWalk Wtd. MI(X,Y)/max{H(X|Y),H(Y|X)}");
          }
          if (miNorm.contains("4")) {
            header.append("\tWalk Wtd. MI(X,Y)/max{H(X),H(Y)}");
          }
          if (miNorm.contains("5")) {
            header.append("\tWalk Wtd. MI(X,Y)/(H(X)+H(Y))");
          }
          if (miNorm.contains("6")) {
            header.append("\tWalk Wtd. MI(X,Y)/H(X,Y)");
          }
        }
        if (gapHandling.contains("signal")) {
          if (miNorm.contains("0")) {
            header.append("\tWith gaps walk Wtd. MI(X,Y)");
          }
          if (miNorm.contains("1")) {
            header.append("\tWith gaps walk Wtd. MI(X,Y)/min{H(X|Y),H(Y|X)}");
          }
          if (miNorm.contains("2")) {
            header.append("\tWith gaps walk Wtd. MI(X,Y)/min{H(X),H(Y)}");
          }
          if (miNorm.contains("3")) {
            header.append("\tWith gaps walk Wtd. MI(X,Y)/max{H(X|Y),H(Y|X)}");
          }
          if (miNorm.contains("4")) {
            header.append("\tWith gaps walk Wtd. MI(X,Y)/max{H(X),H(Y)}");
          }
          if (miNorm.contains("5")) {
            header.append("\tWith gaps walk Wtd. MI(X,Y)/(H(X)+H(Y))");
          }
          if (miNorm.contains("6")) {
            header.append("\tWith gaps walk Wtd. MI(X,Y)/H(X,Y)");
          }
        }
      }
    }

    /* chi square */
    if (scoreFunc.contains("chiSquare")) {

      /* unweighted chi square */
      if (seqWeight.contains("none")) {
        // Chi-square and quartets get one column per weighting and gap-handling pair, with no
        // normalization variants.
        if (gapHandling.contains("noise")) {
          header.append("\tChi-square");
        }
        if (gapHandling.contains("signal")) {
          header.append("\tWith gaps Chi-square");
        }
      }

      /* tree-based sequence weighted chi square */
      if (seqWeight.contains("tree")) {
        if (gapHandling.contains("noise")) {
          header.append("\tTree wtd. Chi-square");
        }
        if (gapHandling.contains("signal")) {
          header.append("\tWith gaps tree wtd. Chi-square");
        }
      }

      /* random walk sequence weighted chi square */
      if (seqWeight.contains("walk")) {
        if (gapHandling.contains("noise")) {
          header.append("\tWalk wtd. Chi-square");
        }
        if (gapHandling.contains("signal")) {
          header.append("\tWith gaps walk wtd. Chi-square");
        }
      }
    }

    /* quartets */
    if (scoreFunc.contains("quartets")) {

      /* unweighted quartets */
      if (seqWeight.contains("none")) {
        if (gapHandling.contains("noise")) {
          header.append("\tQuartets");
        }
        if (gapHandling.contains("signal")) {
          header.append("\tWith gaps quartets");
        }
      }

      /* tree-based sequence weighted quartets */
      if (seqWeight.contains("tree")) {
        if (gapHandling.contains("noise")) {
          header.append("\tTree wtd. quartets");
        }
        if (gapHandling.contains("signal")) {
          header.append("\tWith gaps tree wtd. quartets");
        }
      }

      /* random walk sequence weighted quartets */
      if (seqWeight.contains("walk")) {
        if (gapHandling.contains("noise")) {
          header.append("\tWalk wtd. quartets");
        }
        if (gapHandling.contains("signal")) {
          header.append("\tWith gaps walk wtd. quartets");
        }
      }
    }

    /* complete the header with a new line and print */
    scoreFileWriter.println(header.toString());

    /* initialization for sca if needed */
    if (scoreFunc.contains("sca")) {

      /* get the seq length and count */
      int seqLength = msa.getSequenceLength();
      int seqCount = msa.size();

      /* load the db-mean probs and output file if desired */
      if (scaNorm.contains("dbMean")) {
        // The per-site file is opened only when one was given. Otherwise its writer stays null and
        // every print to it is skipped, but the scores array is still filled.
        dbMeanProbs = ResidueGrouper.getDBMeanProbs(resGroup);
        if (scaDBMeanFile != null) {
          scaDBMeanFileWriter = new PrintWriter(new FileWriter(scaDBMeanFile));
        }
        scaDBScores = new double[seqLength][];
        for (int s = 0; s < seqLength; s++) {
          // Row s has length s, so row 0 is empty and row 3 holds columns 0, 1 and 2. Each pair
          // therefore has one slot, [larger][smaller], and the diagonal has none.
          scaDBScores[s] = new double[s];
          Arrays.fill(scaDBScores[s], 0);
        }
      }

      /* do the same for the tm-mean probs */
      if (scaNorm.contains("tmMean")) {
        tmMeanProbs = ResidueGrouper.getTMMeanProbs(resGroup);
        if (scaTMMeanFile != null) {
          scaTMMeanFileWriter = new PrintWriter(new FileWriter(scaTMMeanFile));
        }
        scaTMScores = new double[seqLength][];
        for (int s = 0; s < seqLength; s++) {
          scaTMScores[s] = new double[s];
          Arrays.fill(scaTMScores[s], 0);
        }
      }

      /* iterate through the scaNorm settings */
      String[] scaNormNames = new String[]{"dbMean", "tmMean"};
      // Index n is 0 for dbMean and 1 for tmMean. Entries for a norm absent from scaNorm are null
      // and are never read, because the loop checks scaNorm first.
      double[][] scaMeanProbs = new double[][]{dbMeanProbs, tmMeanProbs};
      PrintWriter[] scaFileWriters = new PrintWriter[]{scaDBMeanFileWriter, scaTMMeanFileWriter};
      double[][][] scaScores = new double[][][]{scaDBScores, scaTMScores};
      for (int n = 0; n < 2; n++) {

        /* make sure this norm setting is in use */
        if (scaNorm.contains(scaNormNames[n])) {

          /* output the data header */
          if (scaFileWriters[n] != null) {
            // There is one column per site and group, labelled with the site and the group's first
            // character, for example "3A". Row i then holds the score of every perturbation
            // against site i.
            scaFileWriters[n].print("MSA Site (0-indexed)/Perturbation");
            for (int j = 0; j < seqLength; j++) {
              for (int x = 0; x < charGroups.length; x++) {
                scaFileWriters[n].print("\t" + j + charGroups[x].charAt(0));
              }
            }
            scaFileWriters[n].println();
          }

          /* create a new sca instance for this norm setting */
          SCA sca = new SCA(
                  msa,
                  scaMeanProbs[n],
                  charGroups,
                  groupIndexMap,
                  gapIndexMap,
                  1 / 1.00,
                  50,
                  .07
          );

          /* iterate over deltaSCA from each position in the MSA (and each perturbation) */
          for (int i = 0; i < seqLength; i++) {
            if (scaFileWriters[n] != null) {
              scaFileWriters[n].print(i);
            }

            /* get the chars and hist */
            char[] charsI = msa.getChars(i);
            // The histogram of column i over all sequences is compared with each subsetted
            // histogram of column i.
            int[] iCounts =
                    CommonStats.getHist(
                            charsI,
                            groupIndexMap,
                            charGroups.length
                    );

            /* iterate over deltaSCA from each position in the MSA (and each perturbation) */
            for (int j = 0; j < seqLength; j++) {

              /* the index order in the score array matters; the larger should always go first */
              int index1 = i < j ? j : i;
              // Row index1 is always the larger site and index2 the smaller, matching the
              // triangular layout where row r has r entries.
              int index2 = i < j ? i : j;

              for (int x = 0; x < charGroups.length; x++) {

                /* build the set of seqs at this index in this perturbation */
                BitSet subsetSeqs = new BitSet(seqCount);
                // Perturbation x at site j keeps the sequences whose residue at j is in group x. A
                // sequence whose character at j is in no group belongs to no subset and adds
                // nothing to the cell.
                for (int s = 0; s < seqCount; s++) {
                  if (charGroups[x].indexOf(msa.getSequence(s).charAt(j)) != -1) {
                    subsetSeqs.set(s);
                  }
                }

                /* get the subsetted hist */
                int[] subsetCounts =
                        CommonStats.getSubsettedHist(
                                charsI,
                                groupIndexMap,
                                charGroups.length,
                                subsetSeqs
                        );

                /* get the score */
                double scaScore = sca.getDeltaDeltaGij(iCounts, subsetCounts);

                /* write the result */
                if (scaFileWriters[n] != null) {
                  scaFileWriters[n].print("\t" + scaScore);
                }

                /* add to the sca scores array (weighted by subset size) if appropriate */
                if (i != j && !Double.isNaN(scaScore)) {
                  // The diagonal is skipped because row i has only i entries, so [i][i] would be
                  // out of range. NaN scores are left out so that one undefined perturbation does
                  // not turn the whole cell into NaN. Each score is weighted by the number of
                  // sequences in its perturbation subset.
                  scaScores[n][index1][index2] += scaScore * subsetSeqs.cardinality();
                }
              }
            }

            if (scaFileWriters[n] != null) {
              scaFileWriters[n].println();
            }
          }

          /* go through again and divide results by count */
          for (int i = 0; i < seqLength; i++) {
            // Both the (i,j) and (j,i) perturbation sums were added into the same
            // [larger][smaller] cell. Dividing by 2 * seqCount therefore averages over both
            // directions and over sequences. With 10 sequences and a summed, size-weighted total
            // of 40, the stored score is 40 / 20 = 2.0.
            for (int j = i + 1; j < seqLength; j++) {

              /* note the index ordering as always */
              scaScores[n][j][i] /= 2 * seqCount;
            }
          }
        }
      }
    }

    /* remember the base (alphabet size); used in MI calculations */
    base = charGroups.length;
  }

  /**
   * Compute and report the score(s) requested in the config.
   */
  public void computeScores(
          int i,
          int pdbI,
          char[] charsI,
          int j,
          int pdbJ,
          char[] charsJ,
          double dist,
          double[][] pEqGivenR1R2,
          double pEqGivenCI,
          double pEqGivenCJ,
          double[] treeSeqWeights,
          double[] walkSeqWeights) {

    /* get the seq count */
    int seqCount = charsI.length;

    /* if this is a new residue i we need to regenerate the data */
    if (i != lastI) {

      /* remember the new lastI and recalculate */
      lastI = i;

      /* recalculate the correlation data if needed */
      if (scoreFunc.contains("correlation")) {
        // Data that depends only on column i is cached under the index i alone and rebuilt only
        // when i changes. lastI starts at -1, so the first call always builds it. Calls for one i
        // should come consecutively, and a given i must always arrive with the same charsI; a
        // different array under the same i reuses stale data. groupIDsI uses the with-gaps map, so
        // gap characters get a group ID of their own.
        if (corrFunc.contains("case") || corrFunc.contains("caseWithConsNorm")) {
          groupIDsI =
                  ResidueGrouper.toCharGroupIDs(
                          charsI,
                          withGapsGroupIndexMap
                  );
        }
        simListsI = new double[simMatrices.length][];
        simStatsI = new double[simMatrices.length][];
        rankListsI = new int[simMatrices.length][];
        rankStatsI = new double[simMatrices.length][];
        for (int m = 0; m < simMatrices.length; m++) {
          // Index m runs over simMatrices, charIndexLists and simSigns in parallel. This test must
          // select the same m as the per-pair loop below and the constructor's header, whose
          // columns follow the same order 0 to 10. Unselected entries stay null.
          if ((m == 0 && changeMatrix.contains("mcLachlan"))
                  || (m == 1 && changeMatrix.contains("control") && gapHandling.contains("noise"))
                  || (m == 2 && changeMatrix.contains("control") && gapHandling.contains("signal"))
                  || (m == 3 && changeMatrix.contains("volume") && gapHandling.contains("noise"))
                  || (m == 4 && changeMatrix.contains("volume") && gapHandling.contains("signal"))
                  || (m == 5 && changeMatrix.contains("absVolume") && gapHandling.contains("noise"))
                  || (m == 6 && changeMatrix.contains("absVolume") && gapHandling.contains("signal"))
                  || (m == 7 && changeMatrix.contains("pI"))
                  || (m == 8 && changeMatrix.contains("absPI"))
                  || (m == 9 && changeMatrix.contains("hydropathy"))
                  || (m == 10 && changeMatrix.contains("absHydropathy"))) {
            simListsI[m] = CorrelationCoefficients.getSimList(charsI, simMatrices[m], charIndexLists[m]);
            simStatsI[m] = CorrelationCoefficients.getStats(simListsI[m]);
            if (corrFunc.contains("spearman")) {
              rankListsI[m] = CorrelationCoefficients.getRankList(simListsI[m]);
              rankStatsI[m] = CorrelationCoefficients.getStats(rankListsI[m]);
            }
          }
        }
      }

      /* recalculate the elsc data if needed */
      if (scoreFunc.contains("elsc")) {

        /* get the hist of charsI */
        int[] iCounts = CommonStats.getHist(
                charsI,
                groupIndexMap,
                charGroups.length
        );

        /* find the most common amino acid classification bin */
        int maxCount = iCounts[0];
        // Ties keep the earlier group because the test is strictly greater. If every count is 0,
        // group 0 is chosen.
        String maxCountCharGroup = charGroups[0];
        for (int c = 1; c < charGroups.length; c++) {
          if (iCounts[c] > maxCount) {
            maxCount = iCounts[c];
            maxCountCharGroup = charGroups[c];
          }
        }

        /* build the set of seqs at position i that are in the most common amino acid classification bin */
        subsetSeqs = new BitSet(seqCount);
        // These are the sequences whose residue at i is in the most common group. The ELSC score
        // for each j compares column j over this subset with column j over all sequences. It is
        // stored in the field so later pairs with the same i reuse it.
        for (int r = 0; r < seqCount; r++) {
          if (maxCountCharGroup.indexOf(charsI[r]) != -1) {
            subsetSeqs.set(r);
          }
        }
      }
    }

    /* write the position numbers and dist */
    scoreFileWriter.print(i + "(" + pdbI + ")\t" + j + "(" + pdbJ + ")\t" + dist);

    /* score the residue pair */
    if (scoreFunc.contains("correlation")) {

      /* get the charGroup data for charsJ if needed */
      int[] groupIDsJ = null;
      if (corrFunc.contains("case") || corrFunc.contains("caseWithConsNorm")) {
        groupIDsJ =
                ResidueGrouper.toCharGroupIDs(
                        charsJ,
                        withGapsGroupIndexMap
                );
      }

      /* score with various similarity score functions */
      for (int m = 0; m < simMatrices.length; m++) {
        // This test must match the one used when caching simListsI; otherwise simListsI[m] is null
        // for a selected matrix. Matrices print in m order, which is the header order.
        if ((m == 0 && changeMatrix.contains("mcLachlan"))
                || (m == 1 && changeMatrix.contains("control") && gapHandling.contains("noise"))
                || (m == 2 && changeMatrix.contains("control") && gapHandling.contains("signal"))
                || (m == 3 && changeMatrix.contains("volume") && gapHandling.contains("noise"))
                || (m == 4 && changeMatrix.contains("volume") && gapHandling.contains("signal"))
                || (m == 5 && changeMatrix.contains("absVolume") && gapHandling.contains("noise"))
                || (m == 6 && changeMatrix.contains("absVolume") && gapHandling.contains("signal"))
                || (m == 7 && changeMatrix.contains("pI"))
                || (m == 8 && changeMatrix.contains("absPI"))
                || (m == 9 && changeMatrix.contains("hydropathy"))
                || (m == 10 && changeMatrix.contains("absHydropathy"))) {

          /* get some charsJ specific data */
          double[] simListJ = null;
          double[] simStatsJ = null;
          int[] rankListJ = null;
          double[] rankStatsJ = null;
          simListJ = CorrelationCoefficients.getSimList(charsJ, simMatrices[m], charIndexLists[m]);
          simStatsJ = CorrelationCoefficients.getStats(simListJ);
          if (corrFunc.contains("spearman")) {
            rankListJ = CorrelationCoefficients.getRankList(simListJ);
            rankStatsJ = CorrelationCoefficients.getStats(rankListJ);
          }

          /* pearson */
          if (corrFunc.contains("pearson")) {
            // simListsI[m] and simStatsI[m] come from the per-i cache. The printed value is the
            // correlation times simSigns[m].
            scoreFileWriter.print("\t" + simSigns[m] * CorrelationCoefficients.getPearsonCorrelation(
                    simListsI[m],
                    simStatsI[m],
                    simListJ,
                    simStatsJ,
                    pEqGivenR1R2
                    )
            );
          }

          /* spearman */
          if (corrFunc.contains("spearman")) {
            // rankListsI[m] is built only when spearman is selected, which this branch also
            // requires.
            scoreFileWriter.print("\t" + simSigns[m] * CorrelationCoefficients.getSpearmanCorrelation(
                    rankListsI[m],
                    rankStatsI[m],
                    rankListJ,
                    rankStatsJ,
                    pEqGivenR1R2
                    )
            );
          }

          /* case analysis */
          if (corrFunc.contains("case")) {
            // groupIDsI and groupIDsJ exist only when case or caseWithConsNorm is selected. The
            // final false is the only difference from the caseWithConsNorm column, which passes
            // true.
            scoreFileWriter.print("\t" + simSigns[m] * NewMethods.getCaseAnalysisScore(
                    groupIDsI,
                    simListsI[m],
                    simStatsI[m],
                    groupIDsJ,
                    simListJ,
                    simStatsJ,
                    pEqGivenR1R2,
                    pEqGivenCI,
                    pEqGivenCJ,
                    false
                    )
            );
          }

          /* case analysis with consensus normalization */
          if (corrFunc.contains("caseWithConsNorm")) {
            scoreFileWriter.print("\t" + simSigns[m] * NewMethods.getCaseAnalysisScore(
                    groupIDsI,
                    simListsI[m],
                    simStatsI[m],
                    groupIDsJ, simListJ,
                    simStatsJ,
                    pEqGivenR1R2,
                    pEqGivenCI,
                    pEqGivenCJ,
                    true
                    )
            );
          }
        }
      }
    }
    if (scoreFunc.contains("sca")) {
      if (scaNorm.contains("dbMean")) {
        // scaDBScores and scaTMScores are triangular: row j holds only columns 0 to j-1. Callers
        // must pass j greater than i. A j equal to or less than i reads past the end of row j and
        // throws ArrayIndexOutOfBoundsException.
        scoreFileWriter.print("\t" + scaDBScores[j][i]);
      }
      if (scaNorm.contains("tmMean")) {
        scoreFileWriter.print("\t" + scaTMScores[j][i]);
      }
    }
    if (scoreFunc.contains("elsc")) {

      /* get the charsJ hist */
      int[] jCounts = CommonStats.getHist(
              charsJ,
              groupIndexMap,
              charGroups.length
      );

      /* get the subsetted hist */
      int[] subsetCounts =
              CommonStats.getSubsettedHist(
                      charsJ,
                      groupIndexMap,
                      charGroups.length,
                      subsetSeqs
              );

      /* get the elsc coupling score */
      scoreFileWriter.print("\t" +
              ELSC.getCouplingScore(
                      jCounts,
                      subsetCounts
                      )
      );
    }

    /* score using mi, chiSquare and quartets */
    if (scoreFunc.contains("mi")
            || scoreFunc.contains("chiSquare")
            || scoreFunc.contains("quartets")) {

      /* first construct the joint counts arrays */
      int[][] jointCounts = null;              // no seq weight, no gap signal
      // Both noise and gap-signal counts are built whenever a weighting is selected, because
      // chi-square and the empty test read the counts directly. Gap-signal histograms have one
      // extra bin, charGroups.length + 1.
      int[][] jointCountsWithGaps = null;      // no seq weight, with gap signal
      if (seqWeight.contains("none")) {
        jointCounts = CommonStats.getJointHist(
                charsI,
                charsJ,
                groupIndexMap,
                charGroups.length
        );
        jointCountsWithGaps =
                CommonStats.getJointHist(
                        charsI,
                        charsJ,
                        withGapsGroupIndexMap,
                        charGroups.length + 1
                );
      }
      double[][] treeWeightedJointCounts = null;              // tree weight, no gap signal
      double[][] treeWeightedJointCountsWithGaps = null;      // tree weight, with gap signal
      if (seqWeight.contains("tree")) {
        // Tree weights are required once tree weighting is selected. Walk weights are passed on
        // without a null check.
        if (treeSeqWeights == null) {
          throw new RuntimeException("Tree not available for tree-based sequence weighting");
        }
        treeWeightedJointCounts = CommonStats.getWeightedJointHist(
                charsI,
                charsJ,
                groupIndexMap,
                charGroups.length,
                treeSeqWeights
        );
        treeWeightedJointCountsWithGaps = CommonStats.getWeightedJointHist(
                charsI,
                charsJ,
                withGapsGroupIndexMap,
                charGroups.length + 1,
                treeSeqWeights
        );
      }
      double[][] walkWeightedJointCounts = null;              // walk weight, no gap signal
      double[][] walkWeightedJointCountsWithGaps = null;      // walk weight, with gap signal
      if (seqWeight.contains("walk")) {
        walkWeightedJointCounts = CommonStats.getWeightedJointHist(
                charsI,
                charsJ,
                groupIndexMap,
                charGroups.length,
                walkSeqWeights
        );
        walkWeightedJointCountsWithGaps = CommonStats.getWeightedJointHist(
                charsI,
                charsJ,
                withGapsGroupIndexMap,
                charGroups.length + 1,
                walkSeqWeights
        );
      }

      /* convert the joint counts arrays into joint distributions if needed */
      double[][][] jointDists = null;
      // Chi-square reads counts, so distributions are built only for MI and quartets. jointDists
      // stays null otherwise, and only the MI and quartets loops index it.
      if (scoreFunc.contains("mi")
              || scoreFunc.contains("quartets")) {

        /* First create the array.  If any joint distribution is not used, it will be left null and dist computation skipped */
        double[][] jointDist = null; // no seq weight, no gap signal
        // The six slots run unweighted, tree, walk, each as noise then gap signal. Both the c
        // loops below and the header blocks follow this order.
        double[][] jointDistWithGaps = null; // no seq weight, with gap signal
        double[][] treeWeightedJointDist = null; // tree weight, no gap signal
        double[][] treeWeightedJointDistWithGaps = null; // tree weight, with gap signal
        double[][] walkWeightedJointDist = null; // walk weight, no gap signal
        double[][] walkWeightedJointDistWithGaps = null; // walk weight, with gap signal
        if (seqWeight.contains("none")) {
          if (gapHandling.contains("noise")) {
            jointDist = CommonStats.getJointDist(jointCounts);
          }
          if (gapHandling.contains("signal")) {
            jointDistWithGaps = CommonStats.getJointDist(jointCountsWithGaps);
          }
        }
        if (seqWeight.contains("tree")) {
          if (gapHandling.contains("noise")) {
            treeWeightedJointDist = CommonStats.getJointDist(treeWeightedJointCounts);
          }
          if (gapHandling.contains("signal")) {
            treeWeightedJointDistWithGaps = CommonStats.getJointDist(treeWeightedJointCountsWithGaps);
          }
        }
        if (seqWeight.contains("walk")) {
          if (gapHandling.contains("noise")) {
            walkWeightedJointDist = CommonStats.getJointDist(walkWeightedJointCounts);
          }
          if (gapHandling.contains("signal")) {
            walkWeightedJointDistWithGaps = CommonStats.getJointDist(walkWeightedJointCountsWithGaps);
          }
        }

        /* now build the present joint dists (in the order given above) */
        jointDists = new double[][][]{
                jointDist, jointDistWithGaps,
                treeWeightedJointDist, treeWeightedJointDistWithGaps,
                walkWeightedJointDist, walkWeightedJointDistWithGaps
        };
      }

      /* actually score using mutual information */
      if (scoreFunc.contains("mi")) {

        /* iterate through the joint distributions */
        for (int c = 0; c < jointDists.length; c++) {
          // This test must select the same c as the header. A slot that is not selected is null
          // and must not be read.
          if ((c == 0 && seqWeight.contains("none") && gapHandling.contains("noise")) ||
                  (c == 1 && seqWeight.contains("none") && gapHandling.contains("signal")) ||
                  (c == 2 && seqWeight.contains("tree") && gapHandling.contains("noise")) ||
                  (c == 3 && seqWeight.contains("tree") && gapHandling.contains("signal")) ||
                  (c == 4 && seqWeight.contains("walk") && gapHandling.contains("noise")) ||
                  (c == 5 && seqWeight.contains("walk") && gapHandling.contains("signal"))) {

            /* output NaN when the joint counts are empty */
            if ((c == 0 && CommonStats.sum(jointCounts) == 0) ||
                    (c == 1 && CommonStats.sum(jointCountsWithGaps) == 0) ||
                    (c == 2 && CommonStats.sum(treeWeightedJointCounts) == 0d) ||
                    (c == 3 && CommonStats.sum(treeWeightedJointCountsWithGaps) == 0d) ||
                    (c == 4 && CommonStats.sum(walkWeightedJointCounts) == 0d) ||
                    (c == 5 && CommonStats.sum(walkWeightedJointCountsWithGaps) == 0d)) {
              // Printing one NaN per selected normalization keeps the row's column count equal to
              // the header when all counts are zero. Weighted sums are doubles and are compared
              // with 0d.
              if (miNorm.contains("0")) {
                scoreFileWriter.print("\tNaN");
              }
              if (miNorm.contains("1")) {
                scoreFileWriter.print("\tNaN");
              }
              if (miNorm.contains("2")) {
                scoreFileWriter.print("\tNaN");
              }
              if (miNorm.contains("3")) {
                scoreFileWriter.print("\tNaN");
              }
              if (miNorm.contains("4")) {
                scoreFileWriter.print("\tNaN");
              }
              if (miNorm.contains("5")) {
                scoreFileWriter.print("\tNaN");
              }
              if (miNorm.contains("6")) {
                scoreFileWriter.print("\tNaN");
              }
            } else {

              /* marginalize dist for column i and column j */
              double[] distI = CommonStats.getMarginalDist0(jointDists[c]);
              // distI is the marginal over the first index of the joint distribution (column i),
              // distJ over the second (column j).
              double[] distJ = CommonStats.getMarginalDist1(jointDists[c]);

              /* get entropy i and entropy j */
              double entropyI = zeroIfRounding(InformationTheory.getEntropy(distI, base));
              // Both entropies use base, the group count without gaps, even for the with-gaps
              // distributions, which have one more category.
              double entropyJ = zeroIfRounding(InformationTheory.getEntropy(distJ, base));

              /* get the joint entropy */
              double jointEntropy = zeroIfRounding(InformationTheory.getJointEntropy(jointDists[c], base));

              /* calculate MI */
              double mutualInfo = zeroIfRounding(entropyI + entropyJ - jointEntropy);

              /* calculate the conditional entropies */
              double condEntropyIGivenJ = zeroIfRounding(jointEntropy - entropyJ);
              // Follows from H(I,J) = H(J) + H(I|J). Example: H(I) = 0.5, H(J) = 0.5 and H(I,J) =
              // 0.8 give MI = 0.2 and both conditional entropies 0.3, so normalization 1 prints
              // 0.2 / 0.3, about 0.667.
              double condEntropyJGivenI = zeroIfRounding(jointEntropy - entropyI);

              /* score according to the various normalization options */
              if (miNorm.contains("0")) {
                scoreFileWriter.print("\t" + mutualInfo);
              }
              if (miNorm.contains("1")) {
                // These are double divisions, so a zero denominator prints Infinity or NaN instead
                // of throwing. Two perfectly dependent columns have zero conditional entropy, and
                // two constant columns give 0 / 0.
                scoreFileWriter.print("\t" + mutualInfo / Math.min(condEntropyIGivenJ, condEntropyJGivenI));
              }
              if (miNorm.contains("2")) {
                scoreFileWriter.print("\t" + mutualInfo / Math.min(entropyI, entropyJ));
              }
              if (miNorm.contains("3")) {
                scoreFileWriter.print("\t" + mutualInfo / Math.max(condEntropyIGivenJ, condEntropyJGivenI));
              }
              if (miNorm.contains("4")) {
                scoreFileWriter.print("\t" + mutualInfo / Math.max(entropyI, entropyJ));
              }
              if (miNorm.contains("5")) {
                scoreFileWriter.print("\t" + mutualInfo / (entropyI + entropyJ));
              }
              if (miNorm.contains("6")) {
                scoreFileWriter.print("\t" + mutualInfo / jointEntropy);
              }
            }
          }
        }
      }

      /* score using chi-square */
      if (scoreFunc.contains("chiSquare")) {

        /* print chiSquare result */
        if (seqWeight.contains("none")) {
          if (gapHandling.contains("noise")) {
            // Chi-square prints without the empty-count guard used for MI.
            scoreFileWriter.print("\t" + ChiSquare.getChiSquare(jointCounts));
          }
          if (gapHandling.contains("signal")) {
            scoreFileWriter.print("\t" + ChiSquare.getChiSquare(jointCountsWithGaps));
          }
        }
        if (seqWeight.contains("tree")) {
          if (gapHandling.contains("noise")) {
            scoreFileWriter.print("\t" + ChiSquare.getChiSquare(treeWeightedJointCounts));
          }
          if (gapHandling.contains("signal")) {
            scoreFileWriter.print("\t" + ChiSquare.getChiSquare(treeWeightedJointCountsWithGaps));
          }
        }
        if (seqWeight.contains("walk")) {
          if (gapHandling.contains("noise")) {
            scoreFileWriter.print("\t" + ChiSquare.getChiSquare(walkWeightedJointCounts));
          }
          if (gapHandling.contains("signal")) {
            scoreFileWriter.print("\t" + ChiSquare.getChiSquare(walkWeightedJointCountsWithGaps));
          }
        }
      }

      /* score using quartets */
      if (scoreFunc.contains("quartets")) {

        /* iterate through the joint distributions */
        for (int c = 0; c < jointDists.length; c++) {
          if ((c == 0 && seqWeight.contains("none") && gapHandling.contains("noise")) ||
                  (c == 1 && seqWeight.contains("none") && gapHandling.contains("signal")) ||
                  (c == 2 && seqWeight.contains("tree") && gapHandling.contains("noise")) ||
                  (c == 3 && seqWeight.contains("tree") && gapHandling.contains("signal")) ||
                  (c == 4 && seqWeight.contains("walk") && gapHandling.contains("noise")) ||
                  (c == 5 && seqWeight.contains("walk") && gapHandling.contains("signal"))) {

            // Quartets reads the same distribution slots as MI but prints without the empty-count
            // guard.
            scoreFileWriter.print("\t" + Quartets.getScore(jointDists[c], .1, 10.0));
          }
        }
      }
    }
    // Ends the row, so each call writes exactly one line to the score file.
    scoreFileWriter.println();
  }

  /**
   * Close down the calculator, including closing all output files.
   */
  public void close() {
    // Each writer is closed in its own try. A writer that was never opened, as with the optional
    // SCA files, raises a NullPointerException that is swallowed without skipping the rest.
    // Closing also flushes pending output.
    try {
      scoreFileWriter.close();
    } catch (Exception e) {
    }
    try {
      scaDBMeanFileWriter.close();
    } catch (Exception e) {
    }
    try {
      scaTMMeanFileWriter.close();
    } catch (Exception e) {
    }
  }

  /**
   * Finalize any remaining resources.
   */
  @Override
  public void finalize() {
    // Java does not guarantee finalize runs, so output is only certain to be flushed when close is
    // called.
    close();
  }

  /**
   * Build a size x size matrix of change values for a given residue property.  Useful for
   * constructing volume and pI matrices.
   *
   * @param propValues the residue property values, in the order defined in CoevolutionScoresCalculator
   * @param size       the size of the result matrix (probably 20 or 21)
   * @param abs        true to report absolute value of each difference, false for signed difference
   * @return the filled matrix
   */
  protected static double[][] populateResPropMat(
          double[] propValues,
          int size,
          boolean abs) {

    /* instantiate the result matrix */
    double[][] result = new double[size][];

    /* configure each result matrix element */
    for (int i = 0; i < size; i++) {
      // size must not exceed propValues.length, or indexing propValues throws
      // ArrayIndexOutOfBoundsException.
      result[i] = new double[size];
      for (int j = 0; j < size; j++) {
        // Signed entries are row value minus column value, so the signed matrix is antisymmetric.
        // For example, volumeMat[A][R] = 88.6 - 173.4 = -84.8 and volumeMat[R][A] = 84.8, while
        // both abs entries are 84.8.
        result[i][j] = abs
                ? Math.abs(propValues[i] - propValues[j])
                : propValues[i] - propValues[j];
      }
    }

    /* return */
    return result;
  }

  /**
   * Entropies summed from the joint distribution in another order differ by about 1e-16 where
   * they should be equal; such a value is returned as 0, so that the MI normalizations divide
   * by an exact 0 and print NaN or Infinity.
   *
   * @param value an entropy, MI or conditional entropy
   * @return 0 if value is within rounding of 0, otherwise value
   */
  protected static double zeroIfRounding(double value) {
    return Math.abs(value) < 1e-12 ? 0 : value;
  }

}
