/* Stand-in for the host platform (com.milatec.pf): images by name; a blank placeholder where the image is missing. */
package com.milatec.pf.util;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

public class Resource {

    public static ImageIcon getImage(String name) {
        URL url = Resource.class.getClassLoader().getResource(name.startsWith("images/") ? name : "images/" + name);
        if (url != null)
            return new ImageIcon(url);
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
