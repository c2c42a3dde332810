..
















Opzioni
13:45
1:45 PM
13.45
01:45 PM
1.45 PM
31.12.
12/31
31 dic
dic 31
31/12

Scegli città
Città degli orologi

Casa
OK
Annulla

Indietro
Esci
Informazioni
Orologio %Ver|Orologi, meteo,|giorno e notte, valute
Benvenuto!
Niente da caricare.|Uscire, prego.
Carico i testi
Carico le città
Creo le schermate
Regolo gli orologi
Avvio
Scegli città
Menu
Celsius
Fahrenheit
Aggiorna meteo
Altri giorni
Ultimo giorno



Aggiornato

Aggiorna
Più tardi
Nessuna previsione.
Scegli Aggiorna meteo
nel menu.
Annullato
Carico previsioni
Leggo i dati
meteo

















Città











Aggiorna cambi
Valuta
Punto
Virgola
Come la lingua
Scegli valuta
Carico i cambi
Leggo i cambi
Aggiorna
Formato ora
Formato data
Temperatura
Separatore decimale
Connessione
Ricezione
Salvataggio
Download non riuscito



mai
WorldClock/1.5 (MIDP-2.0; CLDC-1.1)




Menu
Aiuto
L'orologio grande mostra l'ora locale, quelli piccoli le città scelte. Scegli Città degli orologi nel menu per cambiare la città di un orologio; l'orologio di casa fissa la zona di riferimento. Sinistra e destra cambiano schermata.
La mappa mostra dove è giorno e notte. Su, giù o i tasti lettera scelgono la città segnata dalla croce; il suo orologio è sotto la mappa.
Su e giù scorrono la previsione e cambiano città; i tasti lettera saltano a una città. Scegli Aggiorna meteo nel menu per scaricare le previsioni.
Scrivi un importo in una riga; le altre lo mostrano convertito.|Su e giù cambiano riga, # inserisce la virgola, Cancella cancella.|Il menu sceglie le valute e aggiorna i cambi.



Altro
Meteo
%x download usati



Aggiornato: mai

Versione completa


Altri giorni







L'accesso alla rete è stato negato. Consentilo nelle impostazioni del telefono.

Versione di prova
I download di questa prova
sono esauriti.
La versione completa scarica
senza limiti.


Lingua
Dom
Lun
Mar
Mer
Gio
Ven
Sab
gen
feb
mar
apr
mag
giu
lug
ago
set
ott
nov
dic
Sereno
Poco nuvoloso
Nuvoloso
Pioggia
Rovesci
Temporali
Neve
Nebbia
