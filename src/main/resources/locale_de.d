..
















Optionen
13:45
1:45 PM
13.45
01:45 PM
1.45 PM
31.12.
12/31
31 Dez
Dez 31
31/12

Stadt wählen
Städte der Uhren

Heimat
OK
Abbrechen

Zurück
Beenden
Info
Weltuhr %Ver|Weltuhren, Wetter,|Tag und Nacht, Währungen
Willkommen!
Nichts mehr zu laden.|Bitte beenden.
Lade Texte
Lade Städte
Baue Ansichten
Stelle Uhren
Starte
Stadt wählen
Menü
Celsius
Fahrenheit
Wetter laden
Weitere Tage
Letzter Tag



Stand

Laden
Später
Keine Vorhersage.
Wählen Sie Wetter laden
im Menü.
Abgebrochen
Lade Vorhersagen
Lese Daten
Wetter

















Stadt











Kurse laden
Währung
Punkt
Komma
Wie Sprache
Währung wählen
Lade Kurse
Lese Kurse
Laden
Zeitformat
Datumsformat
Temperatur
Dezimalzeichen
Verbinde
Empfange
Speichere
Laden fehlgeschlagen



keiner
WorldClock/1.5 (MIDP-2.0; CLDC-1.1)




Menü
Hilfe
Die große Uhr zeigt die Zeit hier, die kleinen die gewählten Städte. Wählen Sie Städte der Uhren im Menü, um die Stadt einer Uhr zu setzen; die Heimatuhr bestimmt die Zone, von der aus die anderen rechnen. Links und rechts wechseln die Ansicht.
Die Karte zeigt, wo jetzt Tag und Nacht ist. Auf, ab oder die Buchstabentasten wählen die mit dem Kreuz markierte Stadt; ihre Uhr steht unter der Karte.
Auf und ab blättern durch die Vorhersage und wechseln die Stadt; die Buchstabentasten springen zu einer Stadt. Wählen Sie Wetter laden im Menü, um neue Vorhersagen zu laden.
Geben Sie einen Betrag in eine Zeile ein; die anderen zeigen ihn umgerechnet.|Auf und ab wechseln die Zeile, # setzt das Komma, Löschen löscht.|Im Menü wählen Sie die Währungen und laden die Kurse.



Mehr
Wetter
%x Downloads genutzt



Stand: keiner

Vollversion


Weitere Tage







Der Netzzugriff wurde verweigert. Erlauben Sie ihn in den Einstellungen des Telefons.

Testversion
Die Downloads dieser Testversion
sind aufgebraucht.
Die Vollversion lädt
ohne Grenze.


Sprache
So
Mo
Di
Mi
Do
Fr
Sa
Jan
Feb
Mär
Apr
Mai
Jun
Jul
Aug
Sep
Okt
Nov
Dez
Sonnig
Heiter bis wolkig
Bewölkt
Regen
Schauer
Gewitter
Schnee
Nebel
