/*
 * Draws a spinning blue arc as a busy indicator. While the panel is visible, a Swing timer
 * advances a phase counter every 55 ms and repaints, and painting uses that phase to rotate a
 * 210-degree arc. Showing the panel starts a fresh timer, and hiding it stops the timer, which
 * also leaves the panel blank.
 */
package com.welvono.consultant.views.custom;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

public class CircleAnimatedPanel extends JPanel implements ActionListener {
    private Timer timer;
    private int phase=0;
    /**
     * Stroke width in pixels, also used as the inset so the thick arc is not clipped at the panel
     * edges.
     */
    private int line=5;
    public CircleAnimatedPanel(){
        setOpaque(false);
        super.setSize(new Dimension(210,210));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        phase+=1;
        // The phase cycles through 0..10, so one turn takes 11 ticks.
        phase%=11;
        revalidate();
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (timer!=null&&timer.isRunning()) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            int h=getSize().height-line*2;
            int w=getSize().width-line*2;
            g2d.setPaint(new Color(0x2187ff));
            g2d.setStroke(new BasicStroke(line, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
            // The start angle drops 45 degrees per phase up to phase 7 (360 down to 45). The
            // second term stays zero before phase 9, because Java's remainder of a negative number
            // is negative. Phase 9 gives 25 and phase 10 gives 5.
            g.drawArc(line,line,w,h,360-45*Math.min(phase,7)-Math.max(0,20*((phase-8)%8)),210);
        }
    }

    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        if (aFlag){
            if (timer!=null) {
                timer.stop();
            }
            timer=new Timer(55,this);
            timer.start();
        }
        else if (timer!=null) {
            timer.stop();
        }
    }
}
