/*
 * Turns SVG markup into PNG with Batik's PNGTranscoder: the stream method does the transcoding in
 * memory, and the image method decodes those PNG bytes back into a BufferedImage.
 */
package com.lanvetro.esnprinter.ECGPrinter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;

public class SVGImageConverter {
    public static BufferedImage ConvertSVGToPNG(String SVGContent) throws TranscoderException, IOException {
        ByteArrayOutputStream OutStream = ConvertSVGToPNGStream(SVGContent);

        // ImageIO.read returns null rather than throwing when no reader accepts the bytes.
        BufferedImage Img = ImageIO.read(new ByteArrayInputStream(OutStream.toByteArray()));

        return Img;
    }

    public static ByteArrayOutputStream ConvertSVGToPNGStream(String SVGContent) throws TranscoderException, IOException {
        ByteArrayOutputStream OutStream = new ByteArrayOutputStream();

        // The markup is encoded as UTF-8 before transcoding; no transcoding hints are set, so the
        // image size comes from the SVG itself.
        InputStream SVGFileStream = new ByteArrayInputStream(SVGContent.getBytes("UTF-8"));
        TranscoderInput TCInput = new TranscoderInput(SVGFileStream);
        TranscoderOutput TCOutput = new TranscoderOutput(OutStream);

        PNGTranscoder Transcoder = new PNGTranscoder();

        Transcoder.transcode(TCInput, TCOutput);
        OutStream.flush();

        return OutStream;
    }
}
