package se.obmevo.fx;

import java.util.logging.Level;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Slider;
import javafx.util.StringConverter;

/**
 * A slider for setting log levels.
 */
public class LogLevelSlider extends Slider {

  private ObjectProperty<Level> mpropLogLevel;
  private StringProperty mpropLevelOff;
  private StringProperty mpropLevelSevere;
  private StringProperty mpropLevelWarning;
  private StringProperty mpropLevelInfo;
  private StringProperty mpropLevelFine;
  private StringProperty mpropLevelFiner;
  private StringProperty mpropLevelFinest;
  private StringProperty mpropLevelAll;

  public LogLevelSlider() {
    getStyleClass().add("log-level-slider");

    // Configure slider.
    setMinorTickCount(0);
    setMajorTickUnit(1);
    setSnapToTicks(true);
    setShowTickMarks(false);
    setShowTickLabels(true);

    // Levels to allow for setting.
    setMin(LogLevel.OFF.getValue());
    // One position per level, OFF (0) to ALL (7).
    setMax(LogLevel.ALL.getValue());

    // Set labels
    setLabelFormatter(new StringConverter<Double>() {
      @Override
      public String toString(Double value) {
        if (LogLevel.OFF.getValue()==value.doubleValue()) {
          return levelOffTextProperty().get();
        }
        if (LogLevel.SEVERE.getValue()==value.doubleValue()) {
          return levelSevereTextProperty().get();
        }
        if (LogLevel.WARNING.getValue()==value.doubleValue()) {
          return levelWarningTextProperty().get();
        }
        if (LogLevel.INFO.getValue()==value.doubleValue()) {
          return levelInfoTextProperty().get();
        }
        if (LogLevel.FINE.getValue()==value.doubleValue()) {
          return levelFineTextProperty().get();
        }
        if (LogLevel.FINER.getValue()==value.doubleValue()) {
          return levelFinerTextProperty().get();
        }
        if (LogLevel.FINEST.getValue()==value.doubleValue()) {
          return levelFinestTextProperty().get();
        }
        if (LogLevel.ALL.getValue()==value.doubleValue()) {
          return levelAllTextProperty().get();
        }
        return "?" ;
      }
      @Override
      public Double fromString(String value) {
        if (levelOffTextProperty().get().equals(value)) {
          return LogLevel.OFF.getValue();
        }
        if (levelSevereTextProperty().get().equals(value)) {
          return LogLevel.SEVERE.getValue();
        }
        if (levelWarningTextProperty().get().equals(value)) {
          return LogLevel.WARNING.getValue();
        }
        if (levelInfoTextProperty().get().equals(value)) {
          return LogLevel.INFO.getValue();
        }
        if (levelFineTextProperty().get().equals(value)) {
          return LogLevel.FINE.getValue();
        }
        if (levelFinerTextProperty().get().equals(value)) {
          return LogLevel.FINER.getValue();
        }
        if (levelFinestTextProperty().get().equals(value)) {
          return LogLevel.FINEST.getValue();
        }
        // Any text that does not match a known label, including the All text, parses to ALL's
        // value.
        return LogLevel.ALL.getValue();
      }
    });

    // Each position maps to the matching java.util.logging level. A value between positions, as
    // while the thumb is dragged, counts as the nearest position.
    valueProperty().addListener((obs, o, n) -> {
      n = Math.rint(n.doubleValue());
      if (n.doubleValue()==LogLevel.OFF.getValue()) {
        logLevelProperty().set(Level.OFF);
      }
      else if (n.doubleValue()==LogLevel.SEVERE.getValue()) {
        logLevelProperty().set(Level.SEVERE);
      }
      else if (n.doubleValue()==LogLevel.WARNING.getValue()) {
        logLevelProperty().set(Level.WARNING);
      }
      else if (n.doubleValue()==LogLevel.INFO.getValue()) {
        logLevelProperty().set(Level.INFO);
      }
      else if (n.doubleValue()==LogLevel.FINE.getValue()) {
        logLevelProperty().set(Level.FINE);
      }
      else if (n.doubleValue()==LogLevel.FINER.getValue()) {
        logLevelProperty().set(Level.FINER);
      }
      else if (n.doubleValue()==LogLevel.FINEST.getValue()) {
        logLevelProperty().set(Level.FINEST);
      }
      else {
        logLevelProperty().set(Level.ALL);
      }
    });
    // Start at the position of the default level, WARNING.
    setValue(LogLevel.WARNING.getValue());
  }

  /** Property access for All level string. */
  public StringProperty levelAllTextProperty() {
    if (mpropLevelAll==null) {
      mpropLevelAll = new SimpleStringProperty(this, "Level All", "All") ;
    }
    return mpropLevelAll ;
  }

  /** Property access for Fine level string. */
  public StringProperty levelFineTextProperty() {
    if (mpropLevelFine==null) {
      mpropLevelFine = new SimpleStringProperty(this, "Level Fine", "Fine") ;
    }
    return mpropLevelFine ;
  }

  /** Property access for Finer level string. */
  public StringProperty levelFinerTextProperty() {
    if (mpropLevelFiner==null) {
      mpropLevelFiner = new SimpleStringProperty(this, "Level Finer", "Finer") ;
    }
    return mpropLevelFiner ;
  }

  /** Property access for Finest level string. */
  public StringProperty levelFinestTextProperty() {
    if (mpropLevelFinest==null) {
      mpropLevelFinest = new SimpleStringProperty(this, "Level Finest", "Finest") ;
    }
    return mpropLevelFinest ;
  }

  /** Property access for Info level string. */
  public StringProperty levelInfoTextProperty() {
    if (mpropLevelInfo==null) {
      mpropLevelInfo = new SimpleStringProperty(this, "Level Info", "Info") ;
    }
    return mpropLevelInfo ;
  }

  /** Property access for Off level string. */
  public StringProperty levelOffTextProperty() {
    if (mpropLevelOff==null) {
      mpropLevelOff = new SimpleStringProperty(this, "Level Off", "Off") ;
    }
    return mpropLevelOff ;
  }

  /** Property access for Severe level string. */
  public StringProperty levelSevereTextProperty() {
    if (mpropLevelSevere==null) {
      mpropLevelSevere = new SimpleStringProperty(this, "Level Severe", "Severe") ;
    }
    return mpropLevelSevere ;
  }

  /** Property access for Warning level string. */
  public StringProperty levelWarningTextProperty() {
    if (mpropLevelWarning==null) {
      mpropLevelWarning = new SimpleStringProperty(this, "Level Warning", "Warning") ;
    }
    return mpropLevelWarning ;
  }

  /** Property access for loglevel. */
  public ObjectProperty<Level> logLevelProperty() {
    if (mpropLogLevel==null) {
      // The default is WARNING, the position the constructor starts the slider at.
      mpropLogLevel = new SimpleObjectProperty<Level>(this, "Log Level",Level.WARNING) ;
      // Levels are compared by identity, so only the standard Level constants match. Any other
      // level, including a custom one, moves the slider to ALL's value.
      mpropLogLevel.addListener((obs,o,n) -> {
        if (n==Level.OFF) {
          setValue(LogLevel.OFF.getValue());
        }
        else if (n==Level.SEVERE) {
          setValue(LogLevel.SEVERE.getValue());
        }
        else if (n==Level.WARNING) {
          setValue(LogLevel.WARNING.getValue());
        }
        else if (n==Level.INFO) {
          setValue(LogLevel.INFO.getValue());
        }
        else if (n==Level.FINE) {
          setValue(LogLevel.FINE.getValue());
        }
        else if (n==Level.FINER) {
          setValue(LogLevel.FINER.getValue());
        }
        else if (n==Level.FINEST) {
          setValue(LogLevel.FINEST.getValue());
        }
        else if (n==Level.ALL) {
          setValue(LogLevel.ALL.getValue());
        }
        else {
          setValue(LogLevel.ALL.getValue());          
        }
      }) ;
    }
    return mpropLogLevel ;
  }
}
