/*
 * Stand-in for the runqian report engine (a commercial product): a report. Read from a definition it needs the
 * engine's licence, which it does not have: it holds the refusal. A report the platform rendered itself holds its
 * text; print sends it to the printer, or, with no printer, to a file in the folder "printout".
 */
package com.runqian.report.usermodel;

import com.runqian.report.engine.ExtCellSet;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Report {
    private String title;
    private String text;
    private String refusal;

    public Report(InputStream definition) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = definition.read(buffer)) > 0;)
            out.write(buffer, 0, n);
        text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        refusal = ExtCellSet.getRefusal();
    }

    /** a report the platform rendered */
    public Report(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getText() {
        return refusal != null ? refusal : text;
    }

    public String getRefusal() {
        return refusal;
    }

    public void print(boolean showDialog) throws Exception {
        if (refusal != null)
            throw new Exception(refusal);
        PrinterJob job = PrinterJob.getPrinterJob();
        if (job.getPrintService() == null) {
            File dir = new File("printout");
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, title.replaceAll("[^0-9A-Za-z-]", "")
                    + "-" + System.currentTimeMillis() + ".txt"));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.close();
            return;
        }
        job.setPrintable(new Printable() {
            public int print(Graphics g, PageFormat format, int page) {
                String[] lines = text.split("\n");
                int perPage = (int) (format.getImageableHeight() / 14);
                if (page * perPage >= lines.length)
                    return NO_SUCH_PAGE;
                for (int i = 0; i < perPage && page * perPage + i < lines.length; i++)
                    g.drawString(lines[page * perPage + i], (int) format.getImageableX(),
                            (int) format.getImageableY() + 14 * (i + 1));
                return PAGE_EXISTS;
            }
        });
        if (!showDialog || job.printDialog())
            job.print();
    }
}
