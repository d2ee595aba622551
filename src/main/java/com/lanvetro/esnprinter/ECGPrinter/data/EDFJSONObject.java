/*
 * Jackson binding for the top-level fields of the JSON input. Each known key maps to a property
 * and the constructor supplies defaults. Any key not declared here lands in additionalFields
 * through the any-setter and is written back by the any-getter, so reading and then writing keeps
 * unknown keys. Two setters convert text: ivr becomes 0 or 1, and RRs is split from a
 * comma-separated string into an int array.
 */
package com.lanvetro.esnprinter.ECGPrinter.data;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EDFJSONObject {
    /*класс для хранения однократно вхождений в исходном json объект*/

    
    public EDFJSONObject() {   //значения по умолчанию
        // These values remain when a key is missing from the JSON; notFilter is not set here and
        // so stays 0, and RRs stays null.
        Type = 12;
        Description = "";
        PrintFrom = 1;
        printFromMS = 0;
        InputDateTime = "";
        Data = "";        
        PrintCSSRR = 0;
        ivr = 0;        
    }   
    

    /**
     * Each property carries the AllThatNeed view, so a writer restricted to that view still
     * includes it.
     */
    @JsonView(EDFViews.AllThatNeed.class)
    @JsonProperty("Type")
    private int Type;

    @JsonView(EDFViews.AllThatNeed.class)
    @JsonProperty("Description")
    private String Description;

    @JsonView(EDFViews.AllThatNeed.class)
    @JsonProperty("PrintFrom")
    private int PrintFrom;
    
    @JsonView(EDFViews.AllThatNeed.class)
    @JsonProperty("printFromMS")
    private int printFromMS;    

    @JsonView(EDFViews.AllThatNeed.class)
    @JsonProperty("notFilter")
    private int notFilter;

    @JsonView(EDFViews.AllThatNeed.class)
    @JsonProperty("ivr")
    private int ivr;

    @JsonView(EDFViews.AllThatNeed.class)
    @JsonProperty("InputDateTime")
    private String InputDateTime;

    @JsonView(EDFViews.AllThatNeed.class)
    @JsonProperty("Data")
    private String Data;

    /**
     * Starts as an empty list, so getQRSs returns null only when the JSON or a caller sets it to
     * null.
     */
    @JsonView(EDFViews.AllThatNeed.class)
    @JsonProperty("QRSs")
    private List<QRSObj> QRSs = new ArrayList<>();
    
    @JsonView(EDFViews.AllThatNeed.class)
    @JsonProperty("RRs")
    private int[] RRs;   

    @JsonView(EDFViews.AllThatNeed.class)
    @JsonProperty("PrintCSSRR")
    private int PrintCSSRR; 

    @JsonView(EDFViews.AllThatNeed.class)
    @JsonIgnore
    private Map<String, Object> additionalFields = new HashMap<>();
    
    @JsonProperty("Type")
    public int getType() { return Type; }
    
    @JsonProperty("Type")
    public void setType(int Type) { this.Type = Type; }

    @JsonProperty("Description")
    public String getDescription() { return Description; }
    
    @JsonProperty("Description")
    public void setDescription(String Description) { this.Description = Description; }

    @JsonProperty("PrintFrom")
    public int getPrintFrom() { return PrintFrom; }
    
    @JsonProperty("PrintFrom")
    public void setPrintFrom(int PrintFrom) { this.PrintFrom = PrintFrom; }
    
    @JsonProperty("printFromMS")
    public int getPrintFromMS() { return printFromMS; }   
    
    @JsonProperty("printFromMS")
    public void setPrintFromMS(int printFromMS) { this.printFromMS = printFromMS; }
    
    @JsonProperty("notFilter")
    public int getNotFilter() { return notFilter; }

    @JsonProperty("notFilter")
    public void setNotFilter(int NotFilter) { this.notFilter = NotFilter; }

    @JsonProperty("ivr")
    public int getivr() { return ivr; } 
    
    @JsonProperty("ivr")
    public void setivr(String ivr) {
        // Only the exact text "1" sets ivr to 1; "0", "true", " 1" and any other string give 0,
        // and a null value throws NullPointerException.
        if (!ivr.equals("1"))
            this.ivr = 0;
        else
            this.ivr = 1;   
    }    

    @JsonProperty("InputDateTime")
    public String getInputDateTime() { return InputDateTime; }
    
    @JsonProperty("InputDateTime")
    public void setInputDateTime (String InputDateTime) { this.InputDateTime = InputDateTime; }

    @JsonProperty("Data")
    public String getData() { return Data; }
    
    @JsonProperty("Data")
    public void setData(String Data) { this.Data = Data; }

    @JsonProperty("QRSs")
    public List<QRSObj> getQRSs() { return QRSs; }
    
    @JsonProperty("QRSs")
    public void setQRSs (List<QRSObj> QRSs) { this.QRSs = QRSs; }

    @JsonProperty("RRs")
    public int[] getRRs() {return RRs; }
    
    /**
     * Takes a comma-separated string: "800,812,790" gives {800, 812, 790}. Spaces around values
     * are ignored and an empty string gives no RRs, as when the key is absent. The getter writes the values back as a JSON array.
     */
    @JsonProperty("RRs")
    public void setRRs(String RRs_string) {
        if (RRs_string.trim().isEmpty()) {
            this.RRs = null;
            return;
        }
        // split drops trailing empty strings, so "800,812," gives {800, 812}, while an empty piece
        // in the middle, as in "800,,812", makes Integer.parseInt throw.
        String[] RRs_str = RRs_string.split(",");
        this.RRs = new int[RRs_str.length];
        for (int i = 0; i < this.RRs.length; i++) {
            this.RRs[i] = Integer.parseInt(RRs_str[i].trim());
        }
    }
    
    public void setRRs(int[] RRs) { this.RRs = RRs; }       

    @JsonProperty("PrintCSSRR")
    public int getPrintCSSRR() { return PrintCSSRR; }
    
    @JsonProperty("PrintCSSRR")
    public void setPrintCSSRR(int PrintCSSRR) {
        this.PrintCSSRR = PrintCSSRR; }    

    /* остальные поля сохраняем в мапу под их именами, чтобы их можно было сериализовать обратно */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalFields() { return additionalFields; }

    @JsonAnySetter
    public void setAdditionalFields(String name, Object value) { additionalFields.put(name, value); }

        
}
