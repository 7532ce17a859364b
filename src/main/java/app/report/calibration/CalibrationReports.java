/*
 * Builds the workshop calibration reports with JasperReports and prepares their fonts for PDF
 * output. Templates are looked up by name in a report directory, preferring a variant suffixed
 * with the default locale's country. A frame inside each template is moved to coordinates from the
 * workshop-report options. The calibration and Agb reports also get a background band whose label
 * depends on the seal number state and on whether the country is CH. The font methods walk the
 * bands and frames of a compiled report and point each text element at an Arial TrueType file,
 * embedded with Identity-H encoding.
 */
package app.report.calibration;

import config.OptionStore;
import config.ServiceType;

import i18n.Messages;
import context.AppContext;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRFont;
import net.sf.jasperreports.engine.JRFrame;
import net.sf.jasperreports.engine.JRGroup;
import net.sf.jasperreports.engine.JRSection;
import net.sf.jasperreports.engine.JRTextElement;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.base.JRBaseFrame;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignElement;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignSection;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.type.RotationEnum;
import net.sf.jasperreports.engine.type.VerticalAlignEnum;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

public class CalibrationReports {
  /**
   * Fetched once when the class is initialized; patchValidationPlate reads the validation plate
   * offsets from it.
   */
  private static OptionStore settings = AppContext.getInstance().getOptionStore(ServiceType.WORKSHOPREPORT);

  public static void applyWindowsFonts(JasperReport jasperReport, Path reportsPath)
      throws Exception {
    // Uses the Fonts folder under the directory named by the windir environment variable.
    String winDir = System.getenv("windir");
    Path fontPath = Paths.get(winDir, "Fonts");
    applyFonts(jasperReport, reportsPath, fontPath);
  }

  public static void applyFonts(JasperReport jasperReport, Path reportsPath, Path fontPath)
      throws Exception {
    // Identity-H is the horizontal identity CMap, which maps two-byte codes straight to glyph
    // identifiers, so text is not limited to a single-byte code page.
    String pdfEncoding = "Identity-H";
    applyFontsToReport(jasperReport, reportsPath, fontPath, pdfEncoding);
  }

  /**
   * Visits these in order: title, page header, column header, each group's header and footer
   * bands, detail bands, column footer, page footer, last page footer, summary and no-data band.
   * Any that is null is skipped. The background band is not visited.
   */
  private static void applyFontsToReport(JasperReport jasperReport, Path reportsPath, Path fontPath,
      String pdfEncoding) throws Exception {
    JRBand band = jasperReport.getTitle();
    if (band != null)
      applyFontsToElements(band.getElements(), reportsPath, fontPath, pdfEncoding);
    band = jasperReport.getPageHeader();
    if (band != null)
      applyFontsToElements(band.getElements(), reportsPath, fontPath, pdfEncoding);
    band = jasperReport.getColumnHeader();
    if (band != null)
      applyFontsToElements(band.getElements(), reportsPath, fontPath, pdfEncoding);
    JRGroup[] groups = jasperReport.getGroups();
    if (groups != null)
      for (JRGroup group : groups) {
        JRSection section = group.getGroupHeaderSection();
        if (section != null) {
          JRBand[] bands = section.getBands();
          if (bands != null)
            for (JRBand b : bands)
              applyFontsToElements(b.getElements(), reportsPath, fontPath, pdfEncoding);
        }
        section = group.getGroupFooterSection();
        if (section != null) {
          JRBand[] bands = section.getBands();
          if (bands != null)
            for (JRBand b : bands)
              applyFontsToElements(b.getElements(), reportsPath, fontPath, pdfEncoding);
        }
      }
    JRSection section = jasperReport.getDetailSection();
    if (section != null) {
      JRBand[] bands = section.getBands();
      if (bands != null)
        for (JRBand b : bands)
          applyFontsToElements(b.getElements(), reportsPath, fontPath, pdfEncoding);
    }
    band = jasperReport.getColumnFooter();
    if (band != null)
      applyFontsToElements(band.getElements(), reportsPath, fontPath, pdfEncoding);
    band = jasperReport.getPageFooter();
    if (band != null)
      applyFontsToElements(band.getElements(), reportsPath, fontPath, pdfEncoding);
    band = jasperReport.getLastPageFooter();
    if (band != null)
      applyFontsToElements(band.getElements(), reportsPath, fontPath, pdfEncoding);
    band = jasperReport.getSummary();
    if (band != null)
      applyFontsToElements(band.getElements(), reportsPath, fontPath, pdfEncoding);
    band = jasperReport.getNoData();
    if (band != null)
      applyFontsToElements(band.getElements(), reportsPath, fontPath, pdfEncoding);
  }

  /**
   * Text elements get a PDF font file, the encoding and embedding. Frames are handed to
   * applyFontsToFrame so their nested text elements are reached. Any other element is left alone,
   * and a null array is a no-op.
   */
  private static void applyFontsToElements(JRElement[] elements, Path reportsPath, Path fontPath,
      String pdfEncoding) throws Exception {
    if (elements != null)
      for (int i = 0; i < elements.length; i++) {
        JRElement element = elements[i];
        if (element instanceof JRTextElement) {
          // A text element is itself a JRFont, so the PDF settings are written on the element.
          JRFont font = (JRTextElement) element;
          if (font != null) {
            font
                .setPdfFontName(resolveFontFile(font.getFontName(), fontPath, font.isBold(), font.isItalic()));
            font.setPdfEncoding(pdfEncoding);
            font.setPdfEmbedded(true);
          }
        } else if (element instanceof JRBaseFrame) {
          applyFontsToFrame(element, fontPath, pdfEncoding);
        }
      }
  }

  /**
   * Picks the file by style alone: bold italic gives arialbi.ttf, bold gives arialbd.ttf, italic
   * gives ariali.ttf and regular gives ARIALUNI.TTF. When that file is absent, the path of
   * arial.ttf is returned without checking that it exists. For example, a bold upright element
   * with fontPath C:\Windows\Fonts yields C:\Windows\Fonts\arialbd.ttf if present, otherwise
   * C:\Windows\Fonts\arial.ttf.
   */
  private static String resolveFontFile(String fontName, Path fontPath, boolean isBold,
      boolean isItalic) {
    Path font;
    if (isBold) {
      if (isItalic) {
        font = fontPath.resolve("arialbi.ttf");
      } else {
        font = fontPath.resolve("arialbd.ttf");
      }
    } else if (isItalic) {
      font = fontPath.resolve("ariali.ttf");
    } else {
      font = fontPath.resolve("ARIALUNI.TTF");
    }
    if (Files.exists(font))
      return font.toAbsolutePath().toString();
    font = fontPath.resolve("arial.ttf");
    return font.toAbsolutePath().toString();
  }

  /**
   * Recurses depth first into nested frames and gives each text child the same font settings as
   * applyFontsToElements; other children are skipped.
   */
  private static void applyFontsToFrame(JRElement element, Path fontPath, String pdfEncoding) {
    List list = ((JRBaseFrame) element).getChildren();
    for (int j = 0; j < list.size(); j++) {
      JRElement jrChild = (JRElement) list.get(j);
      if (jrChild instanceof JRBaseFrame) {
        applyFontsToFrame(jrChild, fontPath, pdfEncoding);
        continue;
      }
      if (jrChild instanceof JRTextElement) {
        JRFont font = (JRTextElement) jrChild;
        if (font != null) {
          font
              .setPdfFontName(resolveFontFile(font.getFontName(), fontPath, font.isBold(), font.isItalic()));
          font.setPdfEncoding(pdfEncoding);
          font.setPdfEmbedded(true);
        }
      }
    }
  }

  /**
   * Loads the country-specific calibration template with its validation plate moved, adds a
   * background label chosen by seal state and country, and compiles it. The $R{...} expressions
   * are resolved from the report's resource bundle when the report is filled.
   */
  public static JasperReport buildCalibrationReport(String jasperReportPath,
      boolean isSealNumberOk, Messages translation) throws JRException {
    JasperDesign jasperDesign = loadCalibrationDesign(jasperReportPath);
    JasperReport jasperReport = null;
    Locale locale = Locale.getDefault();
    if (isSealNumberOk) {
      // In CH a 10-point line at y 719, near the bottom of a 756-high background band, shows the
      // registered text; setBackground replaces any background from the template.
      if (locale.getCountry().equalsIgnoreCase("CH")) {
        JRDesignTextField textField = new JRDesignTextField();
        textField.setX(0);
        textField.setY(719);
        textField.setWidth(400);
        textField.setHeight(16);
        textField.setRotation(RotationEnum.NONE);
        textField.setVerticalAlignment(VerticalAlignEnum.TOP);
        textField.setFontSize(10);
        JRDesignExpression designExpression = new JRDesignExpression();
        designExpression.setText("$R{WORKSHOP.CALIBRATION.RPT_REGISTERED}");
        textField.setExpression(designExpression);
        JRDesignBand band = new JRDesignBand();
        band.setHeight(756);
        band.addElement(textField);
        jasperDesign.setBackground(band);
        jasperReport = JasperCompileManager.compileReport(jasperDesign);
      } else {
        // With a valid seal number outside CH the template is compiled unchanged, keeping any
        // background it already had.
        jasperReport = JasperCompileManager.compileReport(jasperDesign);
      }
    } else if (locale.getCountry().equalsIgnoreCase("CH")) {
      JRDesignTextField textField = new JRDesignTextField();
      textField.setX(0);
      textField.setY(719);
      textField.setWidth(400);
      textField.setHeight(16);
      textField.setRotation(RotationEnum.NONE);
      textField.setVerticalAlignment(VerticalAlignEnum.TOP);
      textField.setFontSize(10);
      JRDesignExpression designExpression = new JRDesignExpression();
      designExpression.setText("$R{WORKSHOP.CALIBRATION.RPT_NOT_REGISTERED}");
      textField.setExpression(designExpression);
      JRDesignBand band = new JRDesignBand();
      band.setHeight(756);
      band.addElement(textField);
      jasperDesign.setBackground(band);
      jasperReport = JasperCompileManager.compileReport(jasperDesign);
    } else {
      // Outside CH an invalid seal number gets a watermark instead: 100-point light grey text
      // rotated left across a 400 by 695 field starting at the top-left corner.
      JRDesignTextField textField = new JRDesignTextField();
      textField.setX(0);
      textField.setY(0);
      textField.setWidth(400);
      textField.setHeight(695);
      textField.setRotation(RotationEnum.LEFT);
      textField.setVerticalAlignment(VerticalAlignEnum.TOP);
      textField.setFontSize(100);
      textField.setForecolor(new Color(204, 204, 204));
      JRDesignExpression designExpression = new JRDesignExpression();
      designExpression.setText("$R{WORKSHOP.CALIBRATION.RPT_NOT_REGISTERED}");
      textField.setExpression(designExpression);
      JRDesignBand band = new JRDesignBand();
      band.setHeight(756);
      band.addElement(textField);
      jasperDesign.setBackground(band);
      jasperReport = JasperCompileManager.compileReport(jasperDesign);
    } 
    return jasperReport;
  }

  /**
   * Same three cases as buildCalibrationReport, applied to the Agb template and its own frame
   * keys.
   */
  public static JasperReport buildAgbReport(String jasperReportPath, boolean isSealNumberOk,
      Messages translation) throws JRException {
    JasperDesign jasperDesign = loadAgbDesign(jasperReportPath);
    JasperReport jasperReport = null;
    Locale locale = Locale.getDefault();
    if (isSealNumberOk) {
      if (locale.getCountry().equalsIgnoreCase("CH")) {
        JRDesignTextField textField = new JRDesignTextField();
        textField.setX(0);
        textField.setY(719);
        textField.setWidth(400);
        textField.setHeight(16);
        textField.setRotation(RotationEnum.NONE);
        textField.setVerticalAlignment(VerticalAlignEnum.TOP);
        textField.setFontSize(10);
        JRDesignExpression designExpression = new JRDesignExpression();
        designExpression.setText("$R{WORKSHOP.CALIBRATION.RPT_REGISTERED}");
        textField.setExpression(designExpression);
        JRDesignBand band = new JRDesignBand();
        band.setHeight(756);
        band.addElement(textField);
        jasperDesign.setBackground(band);
        jasperReport = JasperCompileManager.compileReport(jasperDesign);
      } else {
        jasperReport = JasperCompileManager.compileReport(jasperDesign);
      }
    } else if (locale.getCountry().equalsIgnoreCase("CH")) {
      JRDesignTextField textField = new JRDesignTextField();
      textField.setX(0);
      textField.setY(719);
      textField.setWidth(400);
      textField.setHeight(16);
      textField.setRotation(RotationEnum.NONE);
      textField.setVerticalAlignment(VerticalAlignEnum.TOP);
      textField.setFontSize(10);
      JRDesignExpression designExpression = new JRDesignExpression();
      designExpression.setText("$R{WORKSHOP.CALIBRATION.RPT_NOT_REGISTERED}");
      textField.setExpression(designExpression);
      JRDesignBand band = new JRDesignBand();
      band.setHeight(756);
      band.addElement(textField);
      jasperDesign.setBackground(band);
      jasperReport = JasperCompileManager.compileReport(jasperDesign);
    } else {
      JRDesignTextField textField = new JRDesignTextField();
      textField.setX(0);
      textField.setY(0);
      textField.setWidth(400);
      textField.setHeight(695);
      textField.setRotation(RotationEnum.LEFT);
      textField.setVerticalAlignment(VerticalAlignEnum.TOP);
      textField.setFontSize(100);
      textField.setForecolor(new Color(204, 204, 204));
      JRDesignExpression designExpression = new JRDesignExpression();
      designExpression.setText("$R{WORKSHOP.CALIBRATION.RPT_NOT_REGISTERED}");
      textField.setExpression(designExpression);
      JRDesignBand band = new JRDesignBand();
      band.setHeight(756);
      band.addElement(textField);
      jasperDesign.setBackground(band);
      jasperReport = JasperCompileManager.compileReport(jasperDesign);
    } 
    return jasperReport;
  }

  /**
   * Resolves the Calibration template and moves the element keyed validation plate when the
   * element keyed frame is present.
   */
  private static JasperDesign loadCalibrationDesign(String jasperReportPath) throws JRException {
    File jrxmlFile = resolveTemplateFile(jasperReportPath, "Calibration");
    return patchValidationPlate(jrxmlFile, "frame", "validation plate");
  }

  /**
   * Same as loadCalibrationDesign for the Agb template and its Agb-prefixed keys.
   */
  private static JasperDesign loadAgbDesign(String jasperReportPath) throws JRException {
    File jrxmlFile = resolveTemplateFile(jasperReportPath, "Agb");
    return patchValidationPlate(jrxmlFile, "Agb frame", "Agb validation plate");
  }

  /**
   * Compiles the M1N1 template straight after moving its plate; no background label is added.
   */
  public static JasperReport buildM1N1Report(String jasperReportPath) throws JRException {
    File jrxmlFileSubreport = resolveTemplateFile(jasperReportPath, "M1N1");
    return JasperCompileManager.compileReport(
        patchValidationPlate(jrxmlFileSubreport, "M1N1 frame", "validation plate M1N1"));
  }

  /**
   * Same as buildM1N1Report for the 57d template and its keys.
   */
  public static JasperReport build57dReport(String jasperReportPath) throws JRException {
    File jrxmlFileSubreport = resolveTemplateFile(jasperReportPath, "57d");
    return JasperCompileManager.compileReport(
        patchValidationPlate(jrxmlFileSubreport, "57d frame", "validation plate 57d"));
  }

  /**
   * Loads the jrxml, then looks at each design band of the detail section. It moves the plate
   * element only when both the frame key and the plate key name frame elements in that band. The
   * new X and Y come from the options and default to 28 each, so with no option set the plate ends
   * up at (28, 28).
   */
  private static JasperDesign patchValidationPlate(File jrxmlFileSubreport, String frame,
      String plate) throws JRException {
    // The file is null when resolveTemplateFile found neither template name.
    JasperDesign jasperDesignSubreport = JRXmlLoader.load(jrxmlFileSubreport);
    JRBand band = null;
    JRDesignSection jrDesignSection = (JRDesignSection) jasperDesignSubreport.getDetailSection();
    for (JRBand jrBand : jrDesignSection.getBands()) {
      if (jrBand instanceof JRDesignBand) {
        band = jrBand;
        JRDesignElement elementFrame = (JRDesignElement) band.getElementByKey(frame);
        if (elementFrame != null && elementFrame instanceof JRFrame) {
          JRDesignElement elementValidationPlate = (JRDesignElement) band.getElementByKey(plate);
          if (elementValidationPlate != null && elementValidationPlate instanceof JRFrame) {
            // A stored value that is not an integer makes parseInt throw NumberFormatException.
            int xParameter = Integer
                .parseInt(settings.getValue("option.dialog.xParameterValidationPlate", Integer.toString(28)));
            int yParameter = Integer
                .parseInt(settings.getValue("option.dialog.yParameterValidationPlate", Integer.toString(28)));
            elementValidationPlate.setX(xParameter);
            elementValidationPlate.setY(yParameter);
          }
        }
      }
    }
    return jasperDesignSubreport;
  }

  /**
   * Finds a compiled .jasper file with the same country-first lookup as the templates; returns
   * null when neither file exists.
   */
  public static File resolveCompiledFile(String jasperReportPath, String filename) {
    return resolveReportFile(jasperReportPath, filename, ".jasper");
  }

  private static File resolveTemplateFile(String jasperReportPath, String filename) {
    return resolveReportFile(jasperReportPath, filename, ".jrxml");
  }

  /**
   * Prefers a template suffixed with the default locale's country, e.g. CalibrationCH.jrxml, then
   * the unsuffixed name, and returns null when neither exists.
   */
  private static File resolveReportFile(String jasperReportPath, String filename,
      String extension) {
    // When the default locale has no country, the first candidate is already the unsuffixed name,
    // so the same file is checked twice.
    Locale locale = Locale.getDefault();
    File reportTemplate = new File(jasperReportPath, filename + locale.getCountry() + extension);
    if (!reportTemplate.exists()) {
      reportTemplate = new File(jasperReportPath, filename + extension);
      if (!reportTemplate.exists())
        reportTemplate = null;
    }
    return reportTemplate;
  }
}
