/*
 * Turns an ECG record, given as JSON that holds Base64 EDF data, into a report image. The static
 * entry points each create a new instance and delegate to a private method. That method binds the
 * JSON to EDFJSONObject through a Jackson view, decodes the EDF bytes, and parses the header and
 * the per-lead samples. It hands both to ECGReportBuilder and serialises the first SVG page,
 * returning either the SVG text or a Base64 PNG. One path first reads the JSON over WebDAV and
 * overrides the print parameters.
 */
package com.lanvetro.esnprinter.ECGPrinter;

import com.lanvetro.esnprinter.ECGPrinter.data.EDFFormatHeader;
import com.lanvetro.esnprinter.ECGPrinter.data.EDFJSONObject;
import com.lanvetro.esnprinter.ECGPrinter.data.EDFViews;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.batik.svggen.SVGGraphics2D;
import org.json.JSONObject;

public class ESNPrinter
{
    /**
     * Fetches the JSON with TWEBDAVAdapter.File_Read using the given link and credentials; the
     * print parameters passed here then replace the values bound from the JSON before rendering.
     */
    public static String getEdfImage(String edfLink, String serverLink, String userName, String userPass, String imageType,int printFromMs, int printCSSRR, int[] RRs, int notFilter) throws Exception
    {
        ESNPrinter esnPrinter = new ESNPrinter();
        return esnPrinter._getEdfImage(edfLink, serverLink, userName, userPass,imageType,printFromMs,printCSSRR,RRs,notFilter);
    }
    
    /**
     * The overloads without an image type render as PNG.
     */
    public static String printECG(String jsonEDFECG) throws Exception
    {
        ESNPrinter esnPrinter = new ESNPrinter();
        return esnPrinter._printECG(jsonEDFECG);
    }
    
    public static String printECG(String jsonEDFECG, String imageType) throws Exception
    {
        ESNPrinter esnPrinter = new ESNPrinter();
        return esnPrinter._printECG(jsonEDFECG,imageType);
    }
    
    public static String printECG(EDFJSONObject ecgObject) throws Exception
    {
        ESNPrinter esnPrinter = new ESNPrinter();
        return esnPrinter._printECG(ecgObject);
    }
    
    public static String printECG(EDFJSONObject ecgObject, String imageType) throws Exception
    {
        ESNPrinter esnPrinter = new ESNPrinter();
        return esnPrinter._printECG(ecgObject,imageType);
    }
    
    /**
     * Holds the map stored by printEDFFromJSON and read by getParamValue; it stays null on the
     * other paths.
     */
    private Map<String,Object> jsonData = null;
    
    private String _getEdfImage(String edfLink, String serverLink, String userName, String userPass, String imageType,int printFromMs, int printCSSRR, int[] RRs, int notFilter) throws Exception
    {
        TWEBDAVAdapter webdavadapter = new TWEBDAVAdapter();
        byte[] baedf = webdavadapter.File_Read(edfLink,serverLink,userName,userPass);
        // The bytes are decoded with the platform default charset.
        String jsonEDFECG = new String(baedf);
        ObjectMapper objectMapper = new ObjectMapper();
        // Read and bind (sub)set of Json properties:
        EDFJSONObject obj = objectMapper
          .readerWithView(EDFViews.AllThatNeed.class)
          .forType(EDFJSONObject.class)
          .readValue(jsonEDFECG);        
        // These are set after binding so they override any values read from the JSON.
        obj.setPrintFromMS(printFromMs);
        obj.setPrintCSSRR(printCSSRR);
        obj.setRRs(RRs);
        obj.setNotFilter(notFilter);
        return printECG(obj,imageType);
    } 
    
    private String _printECG(String jsonEDFECG) throws Exception
    {
        return printECG(jsonEDFECG,"PNG");
    }

    private String _printECG(String jsonEDFECG, String imageType) throws Exception
    {
        ObjectMapper objectMapper = new ObjectMapper();
        // Read and bind (sub)set of Json properties:
        EDFJSONObject obj = objectMapper
          .readerWithView(EDFViews.AllThatNeed.class)
          .forType(EDFJSONObject.class)
          .readValue(jsonEDFECG);
        
        return printECG(obj,imageType);
    } 
    private String _printECG(EDFJSONObject ecgObject) throws Exception
    {
        return printECG(ecgObject,"PNG");
    }
    private String _printECG(EDFJSONObject ecgObject, String imageType) throws Exception
    {
        // An empty Data string is rejected before Base64 decoding.
        String base64EDF = ecgObject.getData();
        
        if(base64EDF.isEmpty()) throw  new Exception("EDF Data is empty");
        byte[] baEDF = java.util.Base64.getDecoder().decode(base64EDF);
        
        // The header and the samples are both parsed from the same decoded bytes.
        EDFFormatHeader edfHeader = readEDFFormatHeader(baEDF);
        List<List<Integer>> ecgData = GetMainECG(baEDF);
       
        ECGReportBuilder printer = new ECGReportBuilder();
       
        // The builder receives the header and samples, then Prepare with device type 1, then the
        // print parameters from the bound object, and only then builds the report;
        // printEDFFromJSON follows the same sequence.
        printer.initECGPlusEDF(edfHeader, ecgData);
       
        byte DEVICETYPE=1;
       
        byte[] BA= new byte[12];

        printer.Prepare(DEVICETYPE,1,new byte[12],true,BA);
       
        printer.setECGParams(ecgObject);
       
        // Only the first SVG document in the list is serialised; any further entries are not
        // rendered.
        List<SVGGraphics2D> svgList = printer.buildReport();
        
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Writer out = new OutputStreamWriter(outputStream, "UTF-8");
        // Batik's stream with true writes styles as CSS style attributes; the text is then read
        // back from the byte buffer.
        svgList.get(0).stream(out, true);
        
        String res = outputStream.toString();        
        
        outputStream.flush();
        outputStream.close();
        // The type check ignores case, so "svg" and "png" also work; any other value ends in the
        // exception below.
        if(imageType.toUpperCase().equals("SVG")) return res;
        
        if(imageType.toUpperCase().equals("PNG")) 
        {
            // The SVG text is rasterised by SVGImageConverter before encoding.
            res = java.util.Base64.getEncoder().encodeToString(SVGImageConverter.ConvertSVGToPNGStream(res).toByteArray());
            //PNG image is returned base64 encoded
          return res;  
        } 
        
        throw new Exception("Unknown Image type. Use one of 'SVG','PNG'");
    }
    
    
    /**
     * Unlike _printECG, a missing or empty Data entry returns an empty string instead of throwing,
     * and parameters come from the raw map through setJSONParams. The result is the toString of
     * the first graphics object rather than its streamed SVG. Errors are logged at SEVERE and
     * rethrown.
     */
    private String printEDFFromJSON(JSONObject jsonEDFECG) throws Exception
    {
        try
        {
            jsonData = jsonEDFECG.toMap();
            String base64EDF=getParamValue("Data");
            if(base64EDF.isEmpty()) return "";
            byte[] baEDF = java.util.Base64.getDecoder().decode(base64EDF);

            EDFFormatHeader edfHeader = readEDFFormatHeader(baEDF);
            List<List<Integer>> ecgData = GetMainECG(baEDF);

            ECGReportBuilder printer = new ECGReportBuilder();
            printer.initECGPlusEDF(edfHeader, ecgData);

            byte DEVICETYPE=1;
            byte[] BA= new byte[12];
            printer.Prepare(DEVICETYPE,1,new byte[12],true,BA);
            printer.setJSONParams(jsonData);
            List<SVGGraphics2D> Result=printer.buildReport();

            return Result.get(0).toString();
        }
        catch(Exception ex)
        {
            Logger.getLogger(ESNPrinter.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }
    
    
    /**
     * Returns the value's toString, or an empty string when no map has been stored or the key is
     * absent.
     */
    private String getParamValue(String valName)
    {
        if(jsonData!=null)
        {
            if(jsonData.containsKey(valName))
            {
                return jsonData.get(valName).toString();
            }
        }
        return "";
    }

    private EDFFormatHeader readEDFFormatHeader(byte[] BA)
    {
        EDFFormatHeader edfHeader = new EDFFormatHeader();
        edfHeader.readHeader(BA);
        return edfHeader;
    }
    
    /**
     * Reads the ASCII EDF header fields, then collects each lead's 16-bit little-endian samples
     * into one list per lead, in lead order.
     */
    private List<List<Integer>> GetMainECG(byte[] baEDF)
    {
        //Number of EDF Leads
        
        String edfString = new String(baEDF);
        
        // The signal count is the four characters at 252–256; the decoded text must be at least
        // 256 characters long or substring throws.
        int leadsCount = Integer.parseInt(edfString.substring(252, 256).trim());
        
        //Real Length in seconds
        int leadLength = Integer.parseInt(edfString.substring(236, 244).trim());
        
        //frequensy calculate [Samples in Data Record]/1sec(!note in edf format it"s frequency for 10 seconds, but we create our clone edf that frequency for second)
        long headerSize = ((long) leadsCount + 1) * 256;
        // The header is 256 bytes plus 256 per signal, e.g. 12 leads give 13*256 = 3328. A
        // non-positive lead count, a negative length or a header longer than the data is rejected.
        if(leadsCount <= 0 || leadLength < 0 || headerSize > baEDF.length)
        {
            throw new IllegalArgumentException("Invalid EDF header");
        }
        int hSize = (int) headerSize;
        
        // The 8-byte samples-per-record fields lie 40 bytes per signal before the header end,
        // since 32 reserved bytes per signal follow them. This reads the first signal's value and
        // uses it as the rate for every lead.
        int frequensy = Integer.parseInt(edfString.substring(hSize-40*leadsCount, hSize-40*leadsCount+8).trim());
        if(frequensy <= 0)
        {
            throw new IllegalArgumentException("Invalid EDF header");
        }
        
        
        //real signal length, limited to the samples present in the data records
        long samplesPerLead = (long) leadLength * frequensy;
        // Only whole data records count, two bytes per sample per lead, e.g. 3328-byte header plus
        // 120000 data bytes with 12 leads at 500 samples per record gives 5000 samples.
        long availableSamples = (baEDF.length - hSize) / (2L * leadsCount * frequensy) * frequensy;
        // The requested length is capped to what the whole data records hold, so the sample reads
        // stay within the array.
        if(samplesPerLead > availableSamples)
        {
            samplesPerLead = availableSamples;
        }
        // From here on, leadLength counts samples, not seconds.
        leadLength = (int) samplesPerLead;
        
        
        List<List<Integer>> data = new ArrayList<>();
        
        // Each one-second record stores all samples of lead 0, then lead 1 and so on; e.g. with
        // 500 samples per second and 12 leads, lead 1 at j = 502 is in record 1, at byte offset
        // 2*(1*500 + 2 + 1*500*12) = 13004 past the header.
        for(int i=0;i<leadsCount;i++) //leads loop
        {
         data.add(new ArrayList<Integer>());
         // Starting at -1 lets the j = 0 step move it to record 0.
         int secNum=-1;
         for(int j=0;j<leadLength;j++) //time points loop
         {
            if(j%frequensy==0) secNum++; //увеличиваем, в начале каждой секунды
            
             //[LEAD][j%frequensy+secNum*frequency*leadsCCount]

            int offset = 2*(i*frequensy+(j%frequensy)+secNum*frequensy*leadsCount);
            Integer val;
            try
            {
                // A read that throws IOException stores 0 for that sample, so the lead keeps its
                // full length.
                val = new Integer(DataConverter.ConvertLEByteArrayToInt16(baEDF, hSize+offset));
            }
            catch(IOException ex)
            {
                val=0;
            }
            data.get(i).add(val);
         }
        }       
        
        return data;
    }

}
