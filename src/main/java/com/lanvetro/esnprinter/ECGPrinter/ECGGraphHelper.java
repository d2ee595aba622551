/*
 * Converts millimetres to pixels at a given dpi and breaks a string into lines that fit a pixel
 * width. The splitter measures text with the supplied Graphics2D in a 10-point Courier New font
 * whose style is chosen by a number. It then packs space-separated pieces into a current line
 * while their summed width stays within 95% of the width, adding each finished line to the
 * returned list.
 */
package com.lanvetro.esnprinter.ECGPrinter;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class ECGGraphHelper
{
    /**
     * Divides by 25.4, the number of millimetres in one inch.
     */
    public static double MMtoIN(double MM)
    {
        return MM/25.4;
    }
    
    /**
     * Rounds to the nearest pixel; e.g. 10 mm at 300 dpi is 10/25.4*300 = 118.11, which gives 118.
     */
    public static int CalcImageSizeMMtoPX(int dpi, double xsrc)
    {
        return (int) Math.round(MMtoIN(xsrc)*dpi);
    }
    
    public static List<String> splitStringByPrintWidth(Graphics2D gr, int dpi, int fstyle, int iwidth, int iheight, String str)
    {
        List<String> Result=new ArrayList<>();
        
        String str1 = str.trim();
        Font font;
        // Style 1 is bold, 2 is bold italic, 3 is italic and any other value is plain; the face
        // and the 10-point size are fixed, so widths match only text drawn in this font.
        switch(fstyle)
        {
            case 1:
            {
                font = new Font("Courier New",Font.BOLD,10);
                break;
            }
            case 2:
            {
                font = new Font("Courier New",Font.BOLD|Font.ITALIC,10);
                break;
            }
            case 3:
            {
                font = new Font("Courier New",Font.ITALIC,10);
                break;
            }
            default:
            {
                font = new Font("Courier New",Font.PLAIN,10);
                break;
            }
        }
        
        Rectangle2D mTextBoundRect=gr.getFontMetrics(font).getStringBounds(str, gr);
        int mTextWidth = (int) mTextBoundRect.getWidth();
        int mTextHeight = (int) mTextBoundRect.getHeight();
        
        // The whole untrimmed string is measured first; if it fits within 95% of the width it is
        // returned untrimmed as the only element and the word loop is skipped.
        if(mTextWidth > iwidth * 0.95)
        {
            String lastStr="";
            int spacePos,mTextWidthls,mTextWidthts;
            String tmpStr;
            while (str1.length() > 0)
            {
                // Searching from index 1 lets a piece keep its leading space, so every piece after
                // the first starts with the space before it and joining them restores the text;
                // e.g. "ab cd" gives "ab" and then " cd".
                spacePos = str1.indexOf(" ", 1);
                // no more spaces: the rest is taken as the last piece
                if(spacePos < 0)
                {
                    spacePos = 0;
                }
                
                // For the last piece, it joins the current line if the summed width fits;
                // otherwise the current line is flushed and the piece starts a new one. The
                // current line is then added and str1 is cleared, which ends the loop.
                if(spacePos == 0)
                {
                    tmpStr = str1;
                    mTextBoundRect=gr.getFontMetrics(font).getStringBounds(lastStr, gr);
                    mTextWidthls = (int) mTextBoundRect.getWidth();
                    mTextBoundRect=gr.getFontMetrics(font).getStringBounds(tmpStr, gr);
                    mTextWidthts = (int) mTextBoundRect.getWidth();
                    if (mTextWidthls + mTextWidthts <= iwidth * 0.95)
                    {
                        lastStr += tmpStr;
                    }
                    else
                    {
                        Result.add(lastStr);
                        lastStr = tmpStr;
                    }
                    Result.add(lastStr);
                    lastStr = "";
                    str1 = "";
                }

                // Widths are measured separately and truncated to int before summing, so the fit
                // test can differ slightly from measuring the joined string.
                if(spacePos > 0)
                {
                    tmpStr = str1.substring(0,spacePos);
                    str1 = str1.substring(spacePos);
                    mTextBoundRect=gr.getFontMetrics(font).getStringBounds(lastStr, gr);
                    mTextWidthls = (int) mTextBoundRect.getWidth();
                    mTextBoundRect=gr.getFontMetrics(font).getStringBounds(tmpStr, gr);
                    mTextWidthts = (int) mTextBoundRect.getWidth();
                    if (mTextWidthls + mTextWidthts <= iwidth * 0.95)
                    {
                        lastStr += tmpStr;
                    }
                    else
                    {
                        Result.add(lastStr);
                        lastStr = tmpStr;
                    }
                }
            }
        }
        else
        {
            Result.add(str);
        }
        return Result;
    }
    
    
}
