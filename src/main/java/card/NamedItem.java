package card;

import java.io.Serializable;

/** Klasse zum Speichern einer Identifikation mit Namen */
public class NamedItem implements Serializable, Comparable 
{
/** Version */
   private static final long version=1;

/** Name */
   String name="";
   
/** Identifikation */
   Object id=null;

/** Konstruktor
    @param name Name
    @param id Identifikation */
   public NamedItem(String name, Object id)
   {
       this.name=name;
       this.id=id;
   }
   
   /** Setzt den Namen
       @param name Name*/
   public void setName(String name)
   {
      this.name=name;
   }
   
   /** Setzt die Identifikation
       @param id Identifikation*/
   public void setId(Object id)
   {
      this.id=id;
   }
   
   /** Rückgabe des Namens als String
       @return Name */
   public String getName()
   {
      return this.name;
   }
   
   /** Rückgabe der Identifikation als Objekt
       @return Identifikation */
   public Object getId()
   {
      return this.id;
   }
   
   /** Rückgabe des Namens
        @return Name */
   public String toString()
   {
       return this.name;
   }
   
   /** Vergleicht die Namen zweier Objekte 
        @param naItem Vergleichsobjekt
        @return Ergebnis des Vergleichs */
   public int compareName(NamedItem naItem)
   {
       // Orders by name only; the id takes no part, so two items with equal names compare as 0. A
       // null name on either side throws NullPointerException.
       return name.compareTo(naItem.name);
   }
   
   
   /** Vergleicht zwei Objekte
        @param obj Verglichenes Objekt
        @return Ergebnis des Vergleichs */
   public int compareTo(Object obj)
   {
       // Throws ClassCastException when obj is not a NamedItem.
       return compareName((NamedItem)obj);
   }   
}
