/*
 * Holds the application's colour constants, fonts and per-screen colour maps, and pushes Swing
 * look-and-feel defaults into UIManager. Loading the class fills the title-bar and toolbar maps
 * and then runs setLightTheme, so every palette key exists before anything reads it; setDarkTheme
 * overwrites the same keys with other colours. setUiManagerDefaults registers the custom UI class
 * names and sets borders, fonts, file chooser captions and window icons. Some UIManager entries
 * copy a palette colour at call time, while the anonymous borders look the palette up each time
 * they paint. After a theme switch only the borders follow at once; the copied entries change only
 * when setUiManagerDefaults is called again.
 */
package com.welvono.consultant.views.custom;

import com.welvono.consultant.MainApp;
import com.welvono.consultant.views.custom.uis.CustomFlatButtonUI;
import com.welvono.consultant.views.custom.uis.CustomFlatCheckBoxMenuItemUI;
import com.welvono.consultant.views.custom.uis.CustomFlatComboBoxUI;
import com.welvono.consultant.views.custom.uis.CustomFlatFileChooserUI;
import com.welvono.consultant.views.custom.uis.CustomFlatMenuItemUI;
import com.welvono.consultant.views.custom.uis.CustomFlatMenuUI;
import com.welvono.consultant.views.custom.uis.CustomFlatOptionPaneUI;
import com.welvono.consultant.views.custom.uis.CustomFlatPopupMenuUI;
import com.welvono.consultant.views.custom.uis.CustomFlatRootPaneUI;
import com.welvono.consultant.views.custom.uis.CustomFlatScrollBarUI;
import com.welvono.consultant.views.custom.uis.CustomFlatSpinnerUI;
import com.formdev.flatlaf.icons.FlatWindowCloseIcon;
import com.formdev.flatlaf.icons.FlatWindowIconifyIcon;
import com.formdev.flatlaf.icons.FlatWindowMaximizeIcon;
import com.formdev.flatlaf.icons.FlatWindowRestoreIcon;
import com.formdev.flatlaf.ui.FlatRoundBorder;
import com.formdev.flatlaf.ui.FlatTextBorder;
import com.formdev.flatlaf.ui.FlatUIUtils;
import com.formdev.flatlaf.util.UIScale;
import com.kitfox.svg.app.beans.SVGIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.FontUIResource;

/**
 * Used only through static members; all shared state lives in the static maps below, which are
 * filled when the class loads and can be rewritten later by the theme methods.
 */
public class StyleAndPalette {


    /**================================ Палитра цветов компонентов, по ключам =========================================**/

    public static final Color redD88197 = new Color(14188951);              // Красный 1
    /**
     * Each colour in this block is built with Color(int), which reads the low 24 bits as packed
     * red, green and blue and fixes alpha at 255, so all of them are fully opaque.
     */
    public static final Color redA36080 = new Color(10707072);              // Красный 2
    public static final Color redE896AA = new Color(15242922);              // Красный 3
    public static final Color redE8AFBD = new Color(15249341);              // Красный 4
    public static final Color redF4C7D1 = new Color(16041937);              // Красный 5

    public static final Color redEC5C5C = new Color(15490140);              // Красный 6

    public static final Color orangeF9B17C = new Color(16363900);           // Оранжевый 1
    public static final Color orangeFACCAE = new Color(16436398);           // Оранжевый 2
    public static final Color orangeFFDCC2 = new Color(16768194);           // Оранжевый 3
    public static final Color orangeF8C19A = new Color(16302490);           // Оранжевый 4
    public static final Color orangeF9CCAB = new Color(16370859);           // Оранжевый 5
    public static final Color orangeFFBE8E = new Color(16760462);           // Оранжевый 6
    public static final Color orangeF9E0CE = new Color(16376014);           // Оранжевый 7
    public static final Color orangeE9CEB6 = new Color(15322806);           // Оранжевый 8
    public static final Color orangeFCF7F3 = new Color(16578547);           // Оранжевый 9
    public static final Color orangeF9F1EA = new Color(16380394);           // Оранжевый 10
    public static final Color orangeCC9463 = new Color(13407331);           // Оранжевый 11
    public static final Color orangeEFDBCD = new Color(15719373);           // Оранжевый 12
    public static final Color orangeDEB38E = new Color(14594958);           // Оранжевый 13
    public static final Color orangeF3D8C0 = new Color(15980736);           // Оранжевый 14
    public static final Color orangeDC7E49 = new Color(14450249);           // Оранжевый 15
    public static final Color orangeFFD159 = new Color(16765273);           // Оранжевый 16

    public static final Color blue3A95E2 = new Color(3839458);              // Синий 1
    public static final Color blueEBF7FF = new Color(15464447);             // Синий 2
    public static final Color blueCEEBEF = new Color(13560815);             // Синий 3
    public static final Color blueE1F0FA = new Color(14807290);             // Синий 4
    public static final Color blueF6FBFE = new Color(16186366);             // Синий 5
    public static final Color blue99C4E8 = new Color(10077416);             // Синий 6
    public static final Color blue86B3D9 = new Color(8827865);              // Синий 7
    public static final Color blue637FAD = new Color(6520749);              // Синий 8
    public static final Color blue476591 = new Color(4679057);              // Синий 9
    public static final Color blue2B4C76 = new Color(2837622);              // Синий 10
    public static final Color blue485983 = new Color(4741507);              // Синий 11
    public static final Color blueB6DBFA = new Color(11983866);             // Синий 12
    public static final Color blue6C9CC3 = new Color(7118019);              // Синий 13
    public static final Color blue607CA9 = new Color(6323369);              // Синий 14
    public static final Color blueA8D5FB = new Color(11064827);             // Синий 15
    public static final Color blueA1D4FF = new Color(10605823);             // Синий 16
    public static final Color blueCDF4FF = new Color(13497599);             // Синий 17
    public static final Color blueD7ECFE = new Color(14150910);             // Синий 18
    public static final Color blue23244A = new Color(2303050);              // Синий 19
    public static final Color blue434574 = new Color(4408692);              // Синий 20
    public static final Color blue00709F = new Color(28831);                // Синий 21
    public static final Color blue70798F = new Color(7371151);              // Синий 22
    public static final Color blue7F8AA6 = new Color(8358566);              // Синий 23
    public static final Color blue809BDC = new Color(8428508);              // Синий 24
    public static final Color blue5C71A4 = new Color(6058404);              // Синий 25
    public static final Color blue2D5B90 = new Color(2972560);              // Синий 26

    public static final Color green97C2A6 = new Color(9945766);             // Зеленый 1
    public static final Color greenB4DAC1 = new Color(11852481);            // Зеленый 2
    public static final Color greenA8D6B8 = new Color(11065016);            // Зеленый 3
    public static final Color greenD3F1DD = new Color(13890013);            // Зеленый 4

    public static final Color whiteACACAC = new Color(11316396);            // Белый 1
    public static final Color whiteC3C3C3 = new Color(12829635);            // Белый 2
    public static final Color whiteC4C4C4 = new Color(12895428);            // Белый 3
    public static final Color whiteC8C8C8 = new Color(13158600);            // Белый 4
    public static final Color white9A9A9A = new Color(10132122);            // Белый 5
    public static final Color white979D9F = new Color(9936287);             // Белый 6
    public static final Color whiteCED8DE = new Color(13555934);            // Белый 7
    public static final Color whiteB3BBBF = new Color(11779007);            // Белый 8
    public static final Color whiteF8F8F8 = new Color(16316664);            // Белый 9
    public static final Color whiteFFFFFF = new Color(16777215);            // Белый 10
    public static final Color whiteDEDEDE = new Color(14606046);            // Белый 11
    public static final Color whiteEFEFEF = new Color(15724527);            // Белый 12
    public static final Color whiteE2E2E2 = new Color(14869218);            // Белый 13
    public static final Color white666666 = new Color(6710886);             // Белый 14
    public static final Color white575D6B = new Color(5725547);             // Белый 15
    public static final Color white6F6F6F = new Color(7303023);             // Белый 16

    public static final Color black333333 = new Color(3355443);             // Черный 1

    /**
     * Color(0, true) treats the int as ARGB, so alpha is 0 and the colour is fully transparent; it
     * is the only colour here with an alpha channel.
     */
    public static final Color transparent = new Color(0, true);


    /**==================================================================================================================
     * ========================================== Все стили проекта =====================================================
     * ==================================================================================================================*/

    public static final Font textFont14Plane = new Font("Roboto", Font.PLAIN, 14);

    /**
     * Same family, style and size as textFont14Plane, so the two fonts are interchangeable. If the
     * Roboto family is not installed, the Font constructor falls back to the default logical font,
     * so no error appears and only the look changes.
     */
    public static final Font robotoPlane = new Font("Roboto", Font.PLAIN, 14);
    public static final Font robotoBold = new Font("Roboto", Font.BOLD, 14);
    /**
     * "Roboto Medium" is passed as a separate family name with PLAIN style, not as a style of
     * Roboto; it resolves only if a face with that exact name is installed.
     */
    public static final Font robotoMedium = new Font("Roboto Medium", Font.PLAIN, 14);
    public static final Font robotoItalic = new Font("Roboto", Font.ITALIC, 14);

    /**==================================================================================================================
     * ========================================= Набор цветов для компонентов UIs =======================================
     * ==================================================================================================================*/

    public static final java.util.Map<String, Color> baseFramePalette = new HashMap<>();
    /**
     * Each palette maps a string key to a colour. The final modifier fixes only the reference: the
     * contents stay mutable and are rewritten by setLightTheme and setDarkTheme. A lookup of a key
     * that was never put returns null, and the callers below that chain getRed() onto the result
     * would then throw NullPointerException.
     */
    public static final java.util.Map<String, Color> mainMenuPalette = new HashMap<>();
    public static final java.util.Map<String, Color> settingsPalette = new HashMap<>();
    public static final java.util.Map<String, Color> newStudyPalette = new HashMap<>();
    public static final java.util.Map<String, Color> toolBarPalette = new HashMap<>();
    public static final java.util.Map<String, Color> archivePalette = new HashMap<>();
    public static final java.util.Map<String, Color> studyViewPalette = new HashMap<>();
    public static final java.util.Map<String, Color> statisticPalette = new HashMap<>();
    public static final java.util.Map<String, Color> printPalette = new HashMap<>();
    public static final java.util.Map<String, Color> dialogPalette = new HashMap<>();
    public static final java.util.Map<String, Color> monitoringPalette = new HashMap<>();
    public static final java.util.Map<String, Color> componentsPalette = new HashMap<>();


    static {
        // These title-bar entries are set once here. Neither theme method touches them (they write
        // only TitleBar.border in this map), so the eager copies made from them in
        // setUiManagerDefaults never go stale.
        baseFramePalette.put("TitleBar.background", blue23244A);
        baseFramePalette.put("TitleBar.foreground", blueB6DBFA);
        baseFramePalette.put("TitleBar.buttons.backgroundSelected", blue434574);

        // The toolbar colours are also theme-independent: neither theme method writes
        // toolBarPalette.
        toolBarPalette.put("background", blue637FAD);
        toolBarPalette.put("foreground", whiteFFFFFF);
        toolBarPalette.put("Button.backgroundSelected", blueB6DBFA);
        toolBarPalette.put("Button.foregroundSelected", black333333);

        // Runs last in the static block, so componentsPalette and the other screen palettes are
        // already filled whenever setUiManagerDefaults or any border reads them; without it the
        // border colour lookups would get null.
        setLightTheme();
    }


    /**
     * <h1>Стилизация компонентов по ключам</h1>
     * Метод стилизует основные компоненты приложения, меняя или добавляя новые, либо стилизуя стандартные
     */
    public static void setUiManagerDefaults() {

        /**============ Базовые настройки и параметры компонентов =================**/

        // Радиус скругления текстовых компонентов
        UIManager.put("TextComponent.arc", 6);

        // Бордюр для текстовых полей, кнопок, прокручиваемых панелей и счётчиков
        var ftb = new FlatTextBorder() {
            // Picks the border paint: a disabled component gets a fixed grey; an enabled, focused
            // one gets the translucent focus colour; any other gets the palette's
            // TextField.border. The palette is read on every paint, so a theme switch shows up the
            // next time the component repaints.
            @Override
            protected Paint getBorderColor(Component c) {
                return isEnabled(c) ? (isFocused(c) ? getFocusColor(c)
                        : componentsPalette.get("TextField.border")) : whiteC3C3C3;
            }

            @Override
            protected Color getFocusColor(Component c) {
                // Rebuilds the palette's TextField.actionBorder with alpha 150 of 255, roughly 59
                // percent opacity, so the focus ring blends with the background. The key is looked
                // up three times; it must be present, or getRed() throws.
                return new Color(componentsPalette.get("TextField.actionBorder").getRed(),
                        componentsPalette.get("TextField.actionBorder").getGreen(),
                        componentsPalette.get("TextField.actionBorder").getBlue(), 150);
            }

            @Override
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                // Paints on a copy of the Graphics so the rendering hints and colours set here do
                // not leak back to the caller; the finally block disposes the copy even if
                // painting throws.
                Graphics2D g2 = (Graphics2D) g.create();
                try {
                    FlatUIUtils.setRenderingHints(g2);

                    // Focus and border widths go through UIScale so they grow on HiDPI screens;
                    // the arc here is used as returned, unscaled.
                    float focusWidth = UIScale.scale((float) getFocusWidth(c));
                    float borderWidth = UIScale.scale((float) getBorderWidth(c));
                    float arc = getArc(c);
                    Color outlineColor = getOutlineColor(c);
                    // A focus or outline ring is drawn when the component carries an outline
                    // colour or currently has focus; otherwise only the plain border is painted.
                    boolean paintFocus = outlineColor != null || isFocused(c);

                    // paint focus and/or outline
                    if (paintFocus) {
                        // Cell editors and scroll panes get no inner width, so they show only the
                        // outer focus band; other components use the inner outline width when an
                        // outline is set, else the inner focus width.
                        float innerWidth = isCellEditor(c) || c instanceof JScrollPane ? 0 :
                                (outlineColor != null ? innerOutlineWidth : getInnerFocusWidth(c));
                        boolean paintInnerBorder = focusWidth > 0 || innerWidth > 0;

                        if (paintInnerBorder) {
                            g2.setColor((outlineColor != null) ? outlineColor : getFocusColor(c));
                            // The ring's line width is borderWidth plus the scaled innerWidth plus
                            // 0.8. For example, at scale 1 with borderWidth 2 and innerWidth 1 the
                            // band is 2 + 1.8 = 3.8 pixels, so it overlaps the border drawn next.
                            FlatUIUtils.paintComponentOuterBorder(g2, x, y, width, height,
                                    focusWidth, borderWidth + UIScale.scale(innerWidth + 0.8f), arc);
                        }
                    }

                    // An explicit outline colour overrides the state-dependent border colour, so
                    // an outlined component keeps that colour even when disabled.
                    g2.setPaint((outlineColor != null) ? outlineColor : getBorderColor(c));
                    // The main border is painted with the fixed width 2 passed in place of the
                    // computed borderWidth, and it is drawn after the ring so it sits on top.
                    FlatUIUtils.paintComponentBorder(g2, x, y, width, height, focusWidth, 2, arc);
                } finally {
                    g2.dispose();
                }
            }
        };

        // Wraps the shared text border with inner padding of 3 pixels at the top and 12 on the
        // left and none elsewhere. The same instance is later installed for formatted, password
        // and plain text fields.
        var border = new CompoundBorder(ftb, new EmptyBorder(3, 12, 0, 0));

        // Компонент кнопка
        UIManager.put("ButtonUI", CustomFlatButtonUI.class.getName());
        // Buttons use the text border directly, without extra padding, so their spacing comes from
        // Button.margin below.
        UIManager.put("Button.border", ftb);
        // Matches the width of 2 that the border paints with.
        UIManager.put("Button.borderWidth", 2);
        UIManager.put("Button.focusedBackground", whiteFFFFFF);
        UIManager.put("Button.margin", new Insets(2, 2, 2, 2));
        UIManager.put("Button.toolbar.spacingInsets", new Insets(0, 0, 0, 0));
        UIManager.put("Button.font", robotoPlane);
        UIManager.put("Button.foreground", black333333);
        UIManager.put("Button.disabledText", whiteC3C3C3);

        // Компонент combobox
        UIManager.put("ComboBoxUI", CustomFlatComboBoxUI.class.getName());
        // The colour is copied out of the palette now, so a later theme switch does not change
        // combo box selection until this method runs again.
        UIManager.put("ComboBox.selectionBackground", componentsPalette.get("Menu.selectedBackground"));
        UIManager.put("ComboBox.selectionForeground", black333333);
        // Only the left side is padded, by 15 pixels, so item text lines up clear of the rounded
        // edge.
        UIManager.put("ComboBox.padding", new Insets(0, 15, 0, 0));
        UIManager.put("ComboBox.font", robotoPlane);
        // Repeats the text border's colour and paint logic but fixes the corner arc at 6 for every
        // combo box.
        UIManager.put("ComboBox.border", new FlatTextBorder() {
            @Override
            protected int getArc(Component c) {
                return 6;
            }

            @Override
            protected Paint getBorderColor(Component c) {
                // Same three-way choice as the shared text border: grey when disabled, translucent
                // focus colour when focused, palette border colour otherwise.
                return isEnabled(c) ? (isFocused(c) ? getFocusColor(c)
                        : componentsPalette.get("TextField.border")) : whiteC3C3C3;
            }

            @Override
            protected Color getFocusColor(Component c) {
                // Alpha 150 keeps the combo box focus ring as translucent as the text field ring.
                return new Color(componentsPalette.get("TextField.actionBorder").getRed(),
                        componentsPalette.get("TextField.actionBorder").getGreen(),
                        componentsPalette.get("TextField.actionBorder").getBlue(), 150);
            }

            @Override
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                // Same painting steps as the shared text border: a copied Graphics, a scaled focus
                // ring with the extra 0.8, then the main border at fixed width 2.
                Graphics2D g2 = (Graphics2D) g.create();
                try {
                    FlatUIUtils.setRenderingHints(g2);

                    float focusWidth = UIScale.scale((float) getFocusWidth(c));
                    float borderWidth = UIScale.scale((float) getBorderWidth(c));
                    float arc = getArc(c);
                    Color outlineColor = getOutlineColor(c);
                    boolean paintFocus = outlineColor != null || isFocused(c);

                    // paint focus and/or outline
                    if (paintFocus) {
                        float innerWidth = isCellEditor(c) || c instanceof JScrollPane ? 0 :
                                (outlineColor != null ? innerOutlineWidth : getInnerFocusWidth(c));
                        boolean paintInnerBorder = focusWidth > 0 || innerWidth > 0;

                        if (paintInnerBorder) {
                            g2.setColor((outlineColor != null) ? outlineColor : getFocusColor(c));
                            FlatUIUtils.paintComponentOuterBorder(g2, x, y, width, height,
                                    focusWidth, borderWidth + UIScale.scale(innerWidth + 0.8f), arc);
                        }
                    }

                    // The outline colour, when set, again wins over the state colour.
                    g2.setPaint((outlineColor != null) ? outlineColor : getBorderColor(c));
                    FlatUIUtils.paintComponentBorder(g2, x, y, width, height, focusWidth, 2, arc);
                } finally {
                    g2.dispose();
                }
            }
        });
        UIManager.put("ComboBox.foreground", black333333);
        UIManager.put("ComboBox.background", whiteFFFFFF);

        // Компонент checkbox
        UIManager.put("CheckBox.foreground", black333333);
        UIManager.put("CheckBox.font", robotoPlane);

        // Check box menu items get the custom item UI; the same UI class is registered again for
        // radio button menu items further down.
        UIManager.put("CheckBoxMenuItemUI", CustomFlatCheckBoxMenuItemUI.class.getName());
        // A matte border paints 3-pixel white bands on the left and right only, so the item's
        // selection background stops short of the popup's side edges.
        UIManager.put("CheckBoxMenuItem.border", new MatteBorder(0, 3, 0, 3, whiteFFFFFF));
        UIManager.put("CheckBoxMenuItem.foreground", black333333);
        UIManager.put("CheckBoxMenuItem.selectionForeground", black333333);

        // Шрифт по умолчанию и диалоговое окно выбора файлов
        UIManager.put("defaultFont", robotoPlane);

        // Russian captions for the file chooser's buttons, labels and tooltips. They replace the
        // look-and-feel strings because values put into UIManager take priority over look-and-feel
        // defaults.
        UIManager.put("FileChooser.openButtonText", "Открыть");
        UIManager.put("FileChooser.cancelButtonText", "Отмена");
        UIManager.put("FileChooser.directoryOpenButtonText", "Открыть");
        UIManager.put("FileChooser.updateButtonText", "Обновить");
        UIManager.put("FileChooser.saveButtonText", "Сохранить");
        UIManager.put("FileChooser.lookInLabelText", "Поиск в:");
        UIManager.put("FileChooser.saveInLabelText", "Сохранить в:");
        UIManager.put("FileChooser.fileNameLabelText", "Имя файла:");
        UIManager.put("FileChooser.folderNameLabelText", "Имя папки:");
        UIManager.put("FileChooser.filesOfTypeLabelText", "Тип файла:");
        UIManager.put("FileChooser.saveButtonToolTipText", "Сохранить файл в данной директории");
        UIManager.put("FileChooser.openButtonToolTipText", "Открыть выбранный файл");
        UIManager.put("FileChooser.cancelButtonToolTipText", "Закрыть окно работы с файлами");
        UIManager.put("FileChooser.updateButtonToolTipText", "Обновить файлы");
        UIManager.put("FileChooser.helpButtonToolTipText", "Помощь");
        UIManager.put("FileChooser.directoryOpenButtonToolTipText", "Открыть выбранную директорию");

        // The custom file chooser UI is registered by class name; Swing creates it only when a
        // file chooser's UI is installed.
        UIManager.put("FileChooserUI", CustomFlatFileChooserUI.class.getName());

        // Компонент formatted field
        UIManager.put("FormattedTextField.border", border);
        // Placeholder and non-editable text share the same light grey used for disabled borders
        // and button text.
        UIManager.put("FormattedTextField.placeholderForeground", whiteC3C3C3);
        UIManager.put("FormattedTextField.inactiveForeground", whiteC3C3C3);

        // Компоненты label
        UIManager.put("Label.foreground", black333333);
        UIManager.put("Label.font", robotoPlane);

        // Бордюр выпадающего меню и пункты меню
        var popupBorder = new CompoundBorder(new FlatRoundBorder() {
            // The popup border fixes its width at 2 and its arc at 6, and is wrapped with inner
            // padding of 5 pixels at the top and bottom and 2 on the sides.
            @Override
            protected int getBorderWidth(Component c) {
                return 2;
            }

            @Override
            protected int getArc(Component c) {
                return 6;
            }

            @Override
            protected Paint getBorderColor(Component c) {
                // Casts the component to JPopupMenu without a check, so this border may only be
                // installed on popup menus. A popup opened from a combo box or a button gets the
                // stronger Menu.actionBorder colour; any other invoker, or no invoker at all, gets
                // Menu.border.
                if (((JPopupMenu) c).getInvoker() != null) {
                    if (((JPopupMenu) c).getInvoker() instanceof JComboBox || ((JPopupMenu) c).getInvoker() instanceof JButton) {
                        return componentsPalette.get("Menu.actionBorder");
                    } else {
                        return componentsPalette.get("Menu.border");
                    }
                } else {
                    return componentsPalette.get("Menu.border");
                }
            }

            @Override
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                Graphics2D g2 = (Graphics2D) g.create();
                try {
                    FlatUIUtils.setRenderingHints(g2);

                    // Unlike the text border, the arc here is passed through UIScale, so rounded
                    // corners grow with the screen scale.
                    float focusWidth = UIScale.scale((float) getFocusWidth(c));
                    float borderWidth = UIScale.scale((float) getBorderWidth(c));
                    float arc = UIScale.scale((float) getArc(c));
                    Color outlineColor = getOutlineColor(c);
                    boolean paintFocus = outlineColor != null || isFocused(c);

                    // paint focus and/or outline
                    if (paintFocus) {
                        float innerWidth = isCellEditor(c) || c instanceof JScrollPane ? 0 :
                                (outlineColor != null ? innerOutlineWidth : getInnerFocusWidth(c));
                        boolean paintInnerBorder = focusWidth > 0 || innerWidth > 0;

                        if (paintInnerBorder) {
                            g2.setColor((outlineColor != null) ? outlineColor : getFocusColor(c));
                            // The ring's line width here is borderWidth plus the scaled inner
                            // width, without the extra 0.8 the text borders add.
                            FlatUIUtils.paintComponentOuterBorder(g2, x, y, width, height,
                                    focusWidth, borderWidth + UIScale.scale(innerWidth), arc);
                        }
                    }

                    // paint border
                    g2.setPaint((outlineColor != null) ? outlineColor : getBorderColor(c));
                    // Unlike the text borders, this one paints with the scaled borderWidth, which
                    // the override above fixes at 2.
                    FlatUIUtils.paintComponentBorder(g2, x, y, width, height, focusWidth, borderWidth, arc);


                    // Draws a 2-pixel line along the whole top edge plus two short stubs at the
                    // top-left and top-right corners, in the border paint still set. This squares
                    // off the top corners so the popup meets its invoker with a flat edge while
                    // the bottom stays rounded.
                    g2.setStroke(new BasicStroke(2));
                    g2.drawLine(0, 0, width, 0);
                    g2.drawLine(0, 0, 0, 2);
                    g2.drawLine(width, 0, width, 2);

                    // Translucent white, alpha 90 of 255, used to soften the inner corner pixels
                    // just below the squared top edge.
                    g2.setPaint(new Color(255, 255, 255, 90));

                    // Two 2-by-2 squares sit just inside the top corners. For a popup 200 pixels
                    // wide they start at x = 2 and x = 196, each 2 pixels in from its side.
                    g2.fillRect(2, 2, 2, 2);
                    g2.fillRect(width - 4, 2, 2, 2);
                } finally {
                    g2.dispose();
                }
            }
        }, new EmptyBorder(5, 2, 5, 2));

        UIManager.put("MenuItemUI", CustomFlatMenuItemUI.class.getName());
        // Menu items get 2 pixels of white on the left and 3 on the right, while plain menus and
        // check or radio items use 3 on both sides.
        UIManager.put("MenuItem.border", new MatteBorder(0, 2, 0, 3, whiteFFFFFF));
        UIManager.put("MenuItem.foreground", black333333);
        UIManager.put("MenuItem.selectionForeground", black333333);
        // Another eager copy from the palette: the item selection colour stays at the theme that
        // was active when this method last ran.
        UIManager.put("MenuItem.selectionBackground", componentsPalette.get("Menu.selectedBackground"));

        // Компонент меню стандартный
        UIManager.put("MenuUI", CustomFlatMenuUI.class.getName());
        UIManager.put("Menu.foreground", black333333);
        UIManager.put("Menu.selectionForeground", black333333);
        // Menus and menu items use textFont14Plane, which has the same definition as robotoPlane
        // used elsewhere.
        UIManager.put("Menu.font", textFont14Plane);
        UIManager.put("Menu.border", new MatteBorder(0, 3, 0, 3, whiteFFFFFF));
        UIManager.put("MenuItem.font", textFont14Plane);

        // The button font is wrapped in FontUIResource, which marks it as a look-and-feel default
        // rather than a font set on the component, so Swing may replace it when the UI is
        // reinstalled.
        UIManager.put("OptionPane.buttonFont", new FontUIResource(new Font("Roboto", Font.PLAIN, 14)));
        // With same-size buttons turned off, each option pane button keeps its own preferred width
        // instead of all being stretched to the widest.
        UIManager.put("OptionPane.sameSizeButtons", false);
        UIManager.put("OptionPaneUI", CustomFlatOptionPaneUI.class.getName());
        UIManager.put("OptionPane.foreground", black333333);

        // Компонент выпадающее меню
        UIManager.put("PopupMenuUI", CustomFlatPopupMenuUI.class.getName());
        // Sets the default background for every JPanel that does not set its own.
        UIManager.put("Panel.background", whiteF8F8F8);
        UIManager.put("PopupMenu.background", whiteFFFFFF);
        // Installs the popup border built above; because its colour method casts to JPopupMenu,
        // this key is the only place it belongs.
        UIManager.put("PopupMenu.border", popupBorder);
        UIManager.put("PopupMenu.font", textFont14Plane);

        // Компонент text field password
        UIManager.put("PasswordField.border", border);

        // Window root panes get a 1-pixel border with square corners.
        UIManager.put("RootPane.border", new FlatRoundBorder() {
            @Override
            protected int getBorderWidth(Component c) {
                return 1;
            }

            @Override
            protected int getArc(Component c) {
                return 0;
            }

            @Override
            protected Paint getBorderColor(Component c) {
                // An active frame or dialog gets Menu.border. An inactive window, or a root pane
                // whose parent is neither a JFrame nor a JDialog or is null, falls through to the
                // lightened colour below.
                if (c.getParent() != null) {

                    if (c.getParent() instanceof JFrame) {
                        if (((JFrame) c.getParent()).isActive()) {
                            return componentsPalette.get("Menu.border");
                        }
                    } else if (c.getParent() instanceof JDialog) {
                        if (((JDialog) c.getParent()).isActive()) {
                            return componentsPalette.get("Menu.border");
                        }
                    }
                }
                // Lightens Menu.border for inactive windows by adding 30 to red and green and 15
                // to blue, capped at 255. For example a colour (200, 220, 245) becomes (230, 250,
                // 255), the blue being clipped from 260 to 255.
                return new Color(Math.min(255, componentsPalette.get("Menu.border").getRed() + 30),
                        Math.min(255, componentsPalette.get("Menu.border").getGreen() + 30),
                        Math.min(255, componentsPalette.get("Menu.border").getBlue() + 15));
            }
        });

        // Компонент radio кнопка
        UIManager.put("RadioButton.foreground", black333333);
        UIManager.put("RadioButton.font", robotoPlane);

        // Компонент radio checkbox меню
        UIManager.put("RadioButtonMenuItemUI", CustomFlatCheckBoxMenuItemUI.class.getName());
        UIManager.put("RadioButtonMenuItem.border", new MatteBorder(0, 3, 0, 3, whiteFFFFFF));
        UIManager.put("RadioButtonMenuItem.foreground", black333333);
        UIManager.put("RadioButtonMenuItem.selectionForeground", black333333);

        // Компонент Scroll pane
        UIManager.put("ScrollPane.border", new CompoundBorder(ftb, new EmptyBorder(1, 1, 1, 1)));
        // The scroll pane border reuses the shared text border with 1 pixel of padding on every
        // side; the text border's paint method gives scroll panes no inner focus width.
        UIManager.put("ScrollPane.background", whiteFFFFFF);

        // Компоненты Spinner
        UIManager.put("Spinner.background", whiteFFFFFF);
        UIManager.put("Spinner.foreground", black333333);
        UIManager.put("Spinner.font", robotoPlane);
        // Spinners reuse the shared text border with 2 pixels of padding at the top only.
        UIManager.put("Spinner.border", new CompoundBorder(ftb, new EmptyBorder(2, 0, 0, 0)));
        UIManager.put("SpinnerUI", CustomFlatSpinnerUI.class.getName());

        // Полоса прокрутки
        UIManager.put("ScrollBar.track", whiteFFFFFF);
        UIManager.put("ScrollBar.hoverTrackColor", whiteFFFFFF);
        UIManager.put("ScrollBar.thumb", blue637FAD);
        // The pressed thumb adds 20 to each channel of the normal thumb colour, capped at 255; a
        // channel of 240 would become 255, not 260.
        UIManager.put("ScrollBar.pressedThumbColor", new Color(Math.min(blue637FAD.getRed() + 20, 255),
                Math.min(blue637FAD.getGreen() + 20, 255),
                Math.min(blue637FAD.getBlue() + 20, 255)));
        // The thumb has an arc of 8 in a 12-pixel bar; its insets leave 2 pixels on the left and 4
        // on the right, so it sits off-centre.
        UIManager.put("ScrollBar.thumbArc", 8);
        UIManager.put("ScrollBar.width", 12);
        UIManager.put("ScrollBar.thumbInsets", new Insets(1, 2, 1, 4));
        UIManager.put("ScrollBarUI", CustomFlatScrollBarUI.class.getName());

        // Верхняя панель окна
        UIManager.put("TitlePane.useWindowDecorations", false);
        // The title pane colours are copied from baseFramePalette now; neither theme method
        // changes these two keys, so the copies stay current after a theme switch.
        UIManager.put("TitlePane.background", baseFramePalette.get("TitleBar.background"));
        UIManager.put("TitlePane.foreground", baseFramePalette.get("TitleBar.foreground"));
        // The inactive title background adds 15 to each channel, capped at 255; a channel of 250
        // becomes 255.
        UIManager.put("TitlePane.inactiveBackground",
                new Color(Math.min(255, baseFramePalette.get("TitleBar.background").getRed() + 15),
                        Math.min(255, baseFramePalette.get("TitleBar.background").getGreen() + 15),
                        Math.min(255, baseFramePalette.get("TitleBar.background").getBlue() + 15)));
        // The inactive title foreground subtracts 30 from each channel, floored at 0; a channel of
        // 20 becomes 0 instead of going negative.
        UIManager.put("TitlePane.inactiveForeground",
                new Color(Math.max(0, baseFramePalette.get("TitleBar.foreground").getRed() - 30),
                        Math.max(0, baseFramePalette.get("TitleBar.foreground").getGreen() - 30),
                        Math.max(0, baseFramePalette.get("TitleBar.foreground").getBlue() - 30)));
        // Fixed sizes for the window icon and the title bar buttons; the icon margins leave 30
        // pixels before the icon and 40 after it.
        UIManager.put("TitlePane.iconSize", new Dimension(33, 30));
        UIManager.put("TitlePane.buttonSize", new Dimension(45, 35));
        UIManager.put("TitlePane.titleMargins", new Insets(0, 0, 0, 0));
        UIManager.put("TitlePane.iconMargins", new Insets(3, 30, 2, 40));

        UIManager.put("TitlePane.closeIcon", new FlatWindowCloseIcon() {
            @Override
            protected void paintIconAt1x(Graphics2D g, int x, int y, int width, int height, double scaleFactor) {
                // The icon edge is 10 times the scale factor times 1.45, truncated to an int: 14
                // at scale 1 (14.5) and 21 at scale 1.5 (21.75). In a 45 by 35 area, ix = x + 15
                // and iy = y + 10.
                int iwh = (int) (10 * scaleFactor * 1.45);
                int ix = x + ((width - iwh) / 2);
                int iy = y + ((height - iwh) / 2);
                // The far corner is the edge length minus one, so at scale 1 each diagonal spans
                // 14 pixels, from ix to ix + 13.
                int ix2 = ix + iwh - 1;
                int iy2 = iy + iwh - 1;
                // The stroke thickness is a fixed 3, not multiplied by the scale factor.
                int thickness = 3;
                // Both diagonals go into one path so a single draw call strokes the cross; round
                // caps soften its four ends.
                var path = new Path2D.Float(Path2D.WIND_EVEN_ODD);
                path.append(new Line2D.Float(ix, iy, ix2, iy2), false);
                path.append(new Line2D.Float(ix, iy2, ix2, iy), false);

                g.setStroke(new BasicStroke(thickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
                g.draw(path);
            }
        });

        UIManager.put("TitlePane.iconifyIcon", new FlatWindowIconifyIcon() {
            @Override
            protected void paintIconAt1x(Graphics2D g, int x, int y, int width, int height, double scaleFactor) {
                // The bar is as wide as the other icons (14 at scale 1) but a fixed 3 pixels tall.
                // In a 45 by 35 area it is centred at iy = y + 16.
                int iw = (int) (10 * scaleFactor * 1.45);
                int ih = 3;
                int ix = x + ((width - iw) / 2);
                int iy = y + ((height - ih) / 2);

                // The minimise bar is filled rather than stroked, so no stroke width applies.
                g.fillRect(ix, iy, iw, ih);
            }
        });

        UIManager.put("TitlePane.maximizeIcon", new FlatWindowMaximizeIcon() {
            @Override
            protected void paintIconAt1x(Graphics2D g, int x, int y, int width, int height, double scaleFactor) {
                // Uses the same edge length and centring as the close icon.
                int iwh = (int) (10 * scaleFactor * 1.45);
                int ix = x + ((width - iwh) / 2);
                int iy = y + ((height - iwh) / 2);
                int thickness = 3;

                // FlatUIUtils.createRectangle builds a square frame 3 pixels thick, which is
                // filled to give an outlined box.
                g.fill(FlatUIUtils.createRectangle(ix, iy, iwh, iwh, thickness));
            }
        });

        UIManager.put("TitlePane.restoreIcon", new FlatWindowRestoreIcon() {
            @Override
            protected void paintIconAt1x(Graphics2D g, int x, int y, int width, int height, double scaleFactor) {
                // The outer box has the same edge as the maximise icon, so both states occupy the
                // same space.
                int iwh = (int) (10 * scaleFactor * 1.45);
                int ix = x + ((width - iwh) / 2);
                int iy = y + ((height - iwh) / 2);
                int thickness = 3;

                // The two overlapping squares are 8 times the scale factor times 1.45, truncated:
                // 11 at scale 1 (11.6). The offset ro2 = 14 - 11 = 3 places one square at the top
                // right and the other at the bottom left.
                int rwh = (int) (8 * scaleFactor * 1.45);
                int ro2 = (iwh - rwh);

                // r1 is the back square, moved right by ro2; r2 is the front square, moved down by
                // ro2. Both frames are 3 pixels thick.
                Path2D r1 = FlatUIUtils.createRectangle(ix + ro2, iy, rwh, rwh, thickness);
                Path2D r2 = FlatUIUtils.createRectangle(ix, iy + ro2, rwh, rwh, thickness);

                var area = new Area(r1);
                // Cuts the whole area of the front square out of the back frame, so the back
                // square's lines stop where the front square covers them instead of showing
                // through it.
                area.subtract(new Area(new Rectangle2D.Float(ix, iy + ro2, rwh, rwh)));

                // The clipped back frame and then the full front frame are filled, giving two
                // stacked windows.
                g.fill(area);
                g.fill(r2);
            }
        });

        // The title icon is set only when the SVG resource is on the classpath; otherwise
        // TitlePane.icon keeps its previous value.
        if (MainApp.class.getClassLoader().getResource("icons/esn.svg") != null) {
            URI iconUri = null;
            try {
                // The resource is looked up a second time to build the URI. A URISyntaxException
                // is swallowed and leaves iconUri null.
                iconUri = Objects.requireNonNull(MainApp.class.getClassLoader().getResource("icons/esn.svg")).toURI();
            } catch (URISyntaxException ignored) {
            }
            // An SVGIcon renders the vector file at draw time, and anti-aliasing smooths its
            // edges.
            var svgIcon = new SVGIcon();
            svgIcon.setSvgURI(iconUri);
            svgIcon.setAntiAlias(true);
            UIManager.put("TitlePane.icon", svgIcon);
        }

        // Текстовые поля
        UIManager.put("TextField.foreground", black333333);

        // Текстовые области
        UIManager.put("TextArea.background", whiteFFFFFF);

        // Текстовые панели
        UIManager.put("TextPane.foreground", black333333);
        UIManager.put("TextPane.font", robotoPlane);

        // Таблица
        UIManager.put("Table.background", whiteFFFFFF);

        // Панель инструментов
        UIManager.put("ToolBar.foreground", black333333);

        // Деревья
        UIManager.put("Tree.foreground", black333333);

        // Кнопка которая может состоять в двух стабильных положениях
        UIManager.put("ToggleButton.foreground", black333333);
        UIManager.put("ToggleButton.background", whiteFFFFFF);
        UIManager.put("ToggleButton.selectedBackground", blueE1F0FA);
        UIManager.put("ToggleButton.pressedBackground", blueB6DBFA);

        // Фон при перемещении панели инструментов, и док под панелью
        UIManager.put("ToolBar.floatingBackground", blueB6DBFA);
        UIManager.put("ToolBar.dockingBackground", blueB6DBFA);

        // common components
        UIManager.put("TextField.border", border);


        // The custom root pane UI is registered near the end, after the title pane keys and icons
        // it may read are in place.
        UIManager.put("RootPaneUI", CustomFlatRootPaneUI.class.getName());


        // This is a static Swing default: only dialogs created after the call ask the look and
        // feel to paint their decorations, so it must run before any dialog is built.
        JDialog.setDefaultLookAndFeelDecorated(true);
    }


    /**============== Цвета в зависимости от выбранной темы ===============**/

    /**
     * Цвета при светлой теме
     */
    public static void setLightTheme() {
        // Overwrites entries in every palette except toolBarPalette, and writes the same keys as
        // setDarkTheme, so switching themes leaves no key from the other theme behind. Borders
        // pick the new colours on their next paint; entries that setUiManagerDefaults copied into
        // UIManager change only if it is called again.
        baseFramePalette.put("TitleBar.border", whiteF8F8F8);

        // Check box and radio button keys hold a normal and a hover border colour; both themes
        // keep the pair distinct.
        componentsPalette.put("CheckBox.border", whiteACACAC);
        componentsPalette.put("CheckBox.rolloverBorder", white666666);

        componentsPalette.put("RadioButton.border", whiteACACAC);
        componentsPalette.put("RadioButton.rolloverBorder", white666666);

        // TextField.border and TextField.actionBorder feed the shared text border, the combo box
        // border and their focus colours.
        componentsPalette.put("TextField.border", whiteACACAC);
        componentsPalette.put("TextField.actionBorder", white666666);

        // Button keys hold the border, hover and pressed backgrounds; Table.selectedBackground
        // sits in the same component map.
        componentsPalette.put("Button.border", whiteACACAC);
        componentsPalette.put("Button.hoverBackground", whiteF8F8F8);
        componentsPalette.put("Button.pressedBackground", whiteEFEFEF);
        componentsPalette.put("Table.selectedBackground", orangeF9F1EA);

        // Menu.border and Menu.actionBorder are read at paint time by the popup and root pane
        // borders. Menu.selectedBackground is copied once into the combo box and menu item
        // selection keys.
        componentsPalette.put("Menu.selectedBackground", orangeF9F1EA);
        componentsPalette.put("Menu.actionBorder", white666666);
        componentsPalette.put("Menu.border", whiteACACAC);

        // The main menu palette groups its keys by button: additional buttons have icon,
        // background and text colours for normal, selected and disabled states, and the main
        // buttons share three disabled colours.
        mainMenuPalette.put("background", blueEBF7FF);
        mainMenuPalette.put("Button.additional.icon", blue86B3D9);
        mainMenuPalette.put("Button.additional.iconSelected", blue3A95E2);
        mainMenuPalette.put("Button.additional.iconDisabled", whiteB3BBBF);
        mainMenuPalette.put("Button.additional.backgroundSelected", blueB6DBFA);
        mainMenuPalette.put("Button.additional.foreground", white666666);
        mainMenuPalette.put("Button.additional.foregroundDisabled", whiteB3BBBF);
        mainMenuPalette.put("Button.main.iconRectDisabled", whiteB3BBBF);
        mainMenuPalette.put("Button.main.backgroundDisabled", whiteCED8DE);
        mainMenuPalette.put("Button.main.iconDisabled", white979D9F);
        // Each of the four large buttons has five keys: icon rectangle, selected icon rectangle,
        // background, selected background and shadow. In the light theme each shadow repeats that
        // button's background colour.
        mainMenuPalette.put("Button.loadEcg.iconRect", redD88197);
        mainMenuPalette.put("Button.loadEcg.iconRectSelected", redE896AA);
        mainMenuPalette.put("Button.loadEcg.background", redE8AFBD);
        mainMenuPalette.put("Button.loadEcg.backgroundSelected", redF4C7D1);
        mainMenuPalette.put("Button.loadEcg.shadow", redE8AFBD);
        mainMenuPalette.put("Button.ecg.iconRect", orangeF9B17C);
        mainMenuPalette.put("Button.ecg.iconRectSelected", orangeFFBE8E);
        mainMenuPalette.put("Button.ecg.background", orangeF9CCAB);
        mainMenuPalette.put("Button.ecg.backgroundSelected", orangeF9E0CE);
        mainMenuPalette.put("Button.ecg.shadow", orangeF9CCAB);
        mainMenuPalette.put("Button.archive.iconRect", blue86B3D9);
        mainMenuPalette.put("Button.archive.iconRectSelected", blueA8D5FB);
        mainMenuPalette.put("Button.archive.background", blueB6DBFA);
        mainMenuPalette.put("Button.archive.backgroundSelected", blueD7ECFE);
        mainMenuPalette.put("Button.archive.shadow", blueB6DBFA);
        mainMenuPalette.put("Button.networkArchive.iconRect", green97C2A6);
        mainMenuPalette.put("Button.networkArchive.iconRectSelected", greenA8D6B8);
        mainMenuPalette.put("Button.networkArchive.background", greenB4DAC1);
        mainMenuPalette.put("Button.networkArchive.backgroundSelected", greenD3F1DD);
        mainMenuPalette.put("Button.networkArchive.shadow", greenB4DAC1);

        // The settings palette pairs a page background with its menu background, button text and
        // selected button colour.
        settingsPalette.put("background", whiteF8F8F8);
        settingsPalette.put("Menu.background", orangeF9F1EA);
        settingsPalette.put("Menu.button.foreground", black333333);
        settingsPalette.put("Menu.button.backgroundSelected", orangeE9CEB6);

        // The new-study palette sets separate background and label colours for the main and
        // additional panels, plus a scroll bar thumb and a text field border.
        newStudyPalette.put("background", whiteFFFFFF);
        newStudyPalette.put("ScrollBar.main.thumb", orangeDC7E49);
        newStudyPalette.put("Panel.main.background", orangeFFDCC2);
        newStudyPalette.put("Panel.main.label", orangeF8C19A);
        newStudyPalette.put("Panel.additional.background", blueEBF7FF);
        newStudyPalette.put("Panel.additional.label", blueB6DBFA);
        newStudyPalette.put("TextField.border", blue6C9CC3);

        // The archive palette covers the grid, the numbered navigation fields and page buttons,
        // the selected row, the filter area with its handbook buttons, and header and body text.
        archivePalette.put("background", whiteF8F8F8);
        archivePalette.put("grid", whiteC3C3C3);
        archivePalette.put("Navigations.studyNum.border", blue476591);
        archivePalette.put("Navigations.studyNum.background", whiteF8F8F8);
        archivePalette.put("Navigations.pageNum.border", white9A9A9A);
        archivePalette.put("Navigations.pageNum.background", whiteF8F8F8);
        archivePalette.put("Navigations.pageButtons.foreground", white9A9A9A);
        archivePalette.put("Navigations.pageButtons.background", whiteEFEFEF);
        archivePalette.put("SelectedRow.background", orangeF9F1EA);
        archivePalette.put("SelectedRow.foreground", black333333);
        archivePalette.put("Filter.background", orangeF9F1EA);
        archivePalette.put("Filter.handbooks.background", orangeEFDBCD);
        archivePalette.put("Filter.handbooks.backgroundSelected", orangeE9CEB6);
        archivePalette.put("Filter.handbooks.selected", orangeF9F1EA);
        archivePalette.put("Filter.separator", white9A9A9A);
        archivePalette.put("Header.foreground", white6F6F6F);
        archivePalette.put("foreground", black333333);

        // The study view keys cover the decision tabs and the ECG area: trace, border, meters,
        // scroll, background, and wide and thin grid lines.
        studyViewPalette.put("Decision.background", whiteFFFFFF);
        studyViewPalette.put("Decision.tab.background", orangeEFDBCD);
        studyViewPalette.put("Decision.tab.backgroundSelected", orangeE9CEB6);
        studyViewPalette.put("Ecg", black333333);
        studyViewPalette.put("Ecg.border", orangeCC9463);
        studyViewPalette.put("Ecg.meters", redEC5C5C);
        studyViewPalette.put("Ecg.scroll", orangeCC9463);
        studyViewPalette.put("Ecg.background", orangeF9F1EA);
        studyViewPalette.put("Ecg.wideGridLine", orangeDEB38E);
        studyViewPalette.put("Ecg.thinGridLine", orangeF3D8C0);

        // The statistic and print palettes use the same set of keys: background, filter or
        // settings background, separator and flag border.
        statisticPalette.put("background", whiteF8F8F8);
        statisticPalette.put("Filter.background", orangeF9F1EA);
        statisticPalette.put("Filter.separator", white9A9A9A);
        statisticPalette.put("Flags.border", white9A9A9A);

        printPalette.put("background", whiteF8F8F8);
        printPalette.put("Settings.background", orangeF9F1EA);
        printPalette.put("Settings.separator", white9A9A9A);
        printPalette.put("Flags.border", white9A9A9A);

        // dialogPalette holds a single background key.
        dialogPalette.put("background", whiteF8F8F8);

        // The monitoring palette sets graphic label and background colours, the averaged and
        // resting QRS colours, and the ST, isoline and table grid colours.
        monitoringPalette.put("background", whiteFFFFFF);
        monitoringPalette.put("Graphic.label", blue00709F);
        monitoringPalette.put("Graphic.background", orangeF9F1EA);
        monitoringPalette.put("AverageQrs.ecg", blue2D5B90);
        monitoringPalette.put("AverageQrs.foreground", blue00709F);
        monitoringPalette.put("restQrs", white9A9A9A);
        monitoringPalette.put("st", blue2D5B90);
        monitoringPalette.put("isoline", white9A9A9A);
        monitoringPalette.put("Table.grid", white9A9A9A);
    }

    /**
     * Цвета при темной теме
     */
    public static void setDarkTheme() {
        // The dark theme writes exactly the keys set by setLightTheme, starting with the title bar
        // border, which is the only theme-dependent entry in baseFramePalette.
        baseFramePalette.put("TitleBar.border", blueB6DBFA);

        // Check box, radio and text field borders use the same two blues, so all focus and hover
        // states match in this theme.
        componentsPalette.put("CheckBox.border", blue86B3D9);
        componentsPalette.put("CheckBox.rolloverBorder", blue6C9CC3);

        componentsPalette.put("RadioButton.border", blue86B3D9);
        componentsPalette.put("RadioButton.rolloverBorder", blue6C9CC3);

        componentsPalette.put("TextField.border", blue86B3D9);
        componentsPalette.put("TextField.actionBorder", blue6C9CC3);

        // Button hover and pressed backgrounds, and Table.selectedBackground, move from greys to
        // light blues.
        componentsPalette.put("Button.border", blue6C9CC3);
        componentsPalette.put("Button.hoverBackground", blueE1F0FA);
        componentsPalette.put("Button.pressedBackground", blueB6DBFA);
        componentsPalette.put("Table.selectedBackground", blueE1F0FA);

        // These menu colours reach the popup and root pane borders on their next paint, but the
        // copied selection backgrounds need another call to setUiManagerDefaults.
        componentsPalette.put("Menu.selectedBackground", blueB6DBFA);
        componentsPalette.put("Menu.actionBorder", blue6C9CC3);
        componentsPalette.put("Menu.border", blue86B3D9);

        // The main menu background and the additional-button colours change; the four large
        // buttons keep their light-theme fill colours.
        mainMenuPalette.put("background", blue485983);
        mainMenuPalette.put("Button.additional.icon", blueCEEBEF);
        mainMenuPalette.put("Button.additional.iconSelected", blue3A95E2);
        mainMenuPalette.put("Button.additional.iconDisabled", blue70798F);
        mainMenuPalette.put("Button.additional.backgroundSelected", blueB6DBFA);
        mainMenuPalette.put("Button.additional.foreground", whiteC3C3C3);
        mainMenuPalette.put("Button.additional.foregroundDisabled", blue70798F);
        mainMenuPalette.put("Button.main.iconRectDisabled", blue70798F);
        mainMenuPalette.put("Button.main.backgroundDisabled", blue7F8AA6);
        mainMenuPalette.put("Button.main.iconDisabled", white575D6B);
        mainMenuPalette.put("Button.loadEcg.iconRect", redD88197);
        mainMenuPalette.put("Button.loadEcg.iconRectSelected", redE896AA);
        mainMenuPalette.put("Button.loadEcg.background", redE8AFBD);
        mainMenuPalette.put("Button.loadEcg.backgroundSelected", redF4C7D1);
        // In the dark theme every large-button shadow is black333333 instead of the button's
        // background colour.
        mainMenuPalette.put("Button.loadEcg.shadow", black333333);
        mainMenuPalette.put("Button.ecg.iconRect", orangeF9B17C);
        mainMenuPalette.put("Button.ecg.iconRectSelected", orangeFFBE8E);
        mainMenuPalette.put("Button.ecg.background", orangeF9CCAB);
        mainMenuPalette.put("Button.ecg.backgroundSelected", orangeF9E0CE);
        mainMenuPalette.put("Button.ecg.shadow", black333333);
        mainMenuPalette.put("Button.archive.iconRect", blue86B3D9);
        mainMenuPalette.put("Button.archive.iconRectSelected", blueA8D5FB);
        mainMenuPalette.put("Button.archive.background", blueB6DBFA);
        mainMenuPalette.put("Button.archive.backgroundSelected", blueD7ECFE);
        mainMenuPalette.put("Button.archive.shadow", black333333);
        mainMenuPalette.put("Button.networkArchive.iconRect", green97C2A6);
        mainMenuPalette.put("Button.networkArchive.iconRectSelected", greenA8D6B8);
        mainMenuPalette.put("Button.networkArchive.background", greenB4DAC1);
        mainMenuPalette.put("Button.networkArchive.backgroundSelected", greenD3F1DD);
        mainMenuPalette.put("Button.networkArchive.shadow", black333333);

        // The settings page gets a pale background with a darker menu and white button text.
        settingsPalette.put("background", blueF6FBFE);
        settingsPalette.put("Menu.background", blue485983);
        settingsPalette.put("Menu.button.foreground", whiteFFFFFF);
        settingsPalette.put("Menu.button.backgroundSelected", blueA1D4FF);

        // New study keeps the orange main panel and swaps the page background and the additional
        // panel colours.
        newStudyPalette.put("background", blue485983);
        newStudyPalette.put("ScrollBar.main.thumb", orangeDC7E49);
        newStudyPalette.put("Panel.main.background", orangeFFDCC2);
        newStudyPalette.put("Panel.main.label", orangeF8C19A);
        newStudyPalette.put("Panel.additional.background", blueE1F0FA);
        newStudyPalette.put("Panel.additional.label", blue99C4E8);
        newStudyPalette.put("TextField.border", blue6C9CC3);

        // The archive background turns dark, so its foreground becomes white while
        // SelectedRow.foreground stays dark against the light row colour.
        archivePalette.put("background", blue485983);
        archivePalette.put("grid", whiteC4C4C4);
        archivePalette.put("Navigations.studyNum.border", blue6C9CC3);
        archivePalette.put("Navigations.studyNum.background", whiteFFFFFF);
        archivePalette.put("Navigations.pageNum.border", blue6C9CC3);
        archivePalette.put("Navigations.pageNum.background", whiteFFFFFF);
        archivePalette.put("Navigations.pageButtons.foreground", whiteFFFFFF);
        archivePalette.put("Navigations.pageButtons.background", blue7F8AA6);
        archivePalette.put("SelectedRow.background", blueE1F0FA);
        archivePalette.put("SelectedRow.foreground", black333333);
        archivePalette.put("Filter.background", blueF6FBFE);
        archivePalette.put("Filter.handbooks.background", blueB6DBFA);
        archivePalette.put("Filter.handbooks.backgroundSelected", blueA1D4FF);
        archivePalette.put("Filter.handbooks.selected", blueE1F0FA);
        archivePalette.put("Filter.separator", blueF6FBFE);
        archivePalette.put("Header.foreground", whiteC8C8C8);
        archivePalette.put("foreground", whiteFFFFFF);

        // The ECG trace, border, scroll and grid colours switch to blues and grey, and the meters
        // switch to orange.
        studyViewPalette.put("Decision.background", blueF6FBFE);
        studyViewPalette.put("Decision.tab.background", blueB6DBFA);
        studyViewPalette.put("Decision.tab.backgroundSelected", blueA1D4FF);
        studyViewPalette.put("Ecg", blueCDF4FF);
        studyViewPalette.put("Ecg.border", white666666);
        studyViewPalette.put("Ecg.meters", orangeF9B17C);
        studyViewPalette.put("Ecg.scroll", blue637FAD);
        studyViewPalette.put("Ecg.background", blue485983);
        studyViewPalette.put("Ecg.wideGridLine", blue809BDC);
        studyViewPalette.put("Ecg.thinGridLine", blue5C71A4);

        // The statistic and print pages take the same dark background, pale panel and blue
        // separators.
        statisticPalette.put("background", blue485983);
        statisticPalette.put("Filter.background", blueF6FBFE);
        statisticPalette.put("Filter.separator", blue6C9CC3);
        statisticPalette.put("Flags.border", blue6C9CC3);

        printPalette.put("background", blue485983);
        printPalette.put("Settings.background", blueF6FBFE);
        printPalette.put("Settings.separator", blue6C9CC3);
        printPalette.put("Flags.border", blue6C9CC3);

        // The dialog background matches the other dark page backgrounds.
        dialogPalette.put("background", blue485983);

        // Monitoring inverts the light scheme: a pale background with a dark graphic area and
        // white labels; only the isoline keeps its light-theme grey.
        monitoringPalette.put("background", blueF6FBFE);
        monitoringPalette.put("Graphic.label", whiteFFFFFF);
        monitoringPalette.put("Graphic.background", blue485983);
        monitoringPalette.put("AverageQrs.ecg", blueCEEBEF);
        monitoringPalette.put("AverageQrs.foreground", whiteFFFFFF);
        monitoringPalette.put("restQrs", whiteC3C3C3);
        monitoringPalette.put("st", blueCEEBEF);
        monitoringPalette.put("isoline", white9A9A9A);
        monitoringPalette.put("Table.grid", blue6C9CC3);
    }
}
