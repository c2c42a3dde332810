..
















Options
13:45
1:45 PM
13.45
01:45 PM
1.45 PM
31.12.
12/31
31 déc
déc 31
31/12

Choisir la ville
Villes des horloges

Domicile
OK
Annuler

Retour
Quitter
À propos
Horloge %Ver|Horloges, météo,|jour et nuit, devises
Bienvenue !
Plus rien à charger.|Veuillez quitter.
Chargement des textes
Chargement des villes
Création des écrans
Réglage des horloges
Démarrage
Choisir la ville
Menu
Celsius
Fahrenheit
Mettre à jour
Autres jours
Dernier jour



Mis à jour

Actualiser
Plus tard
Aucune prévision.
Choisissez Mettre à jour
dans le menu.
Annulé
Chargement météo
Lecture des données
météo

















Ville











Actualiser les taux
Devise
Point
Virgule
Selon la langue
Choisir la devise
Chargement des taux
Lecture des taux
Actualiser
Format de l'heure
Format de la date
Température
Séparateur décimal
Connexion
Réception
Enregistrement
Échec du chargement



jamais
WorldClock/1.5 (MIDP-2.0; CLDC-1.1)




Menu
Aide
La grande horloge montre l'heure locale, les petites les villes choisies. Choisissez Villes des horloges dans le menu pour changer la ville d'une horloge ; l'horloge du domicile fixe la zone de référence. Gauche et droite changent d'écran.
La carte montre où il fait jour et nuit. Haut, bas ou les touches lettres choisissent la ville marquée par la croix ; son horloge est sous la carte.
Haut et bas parcourent la prévision et changent de ville ; les touches lettres sautent à une ville. Choisissez Mettre à jour dans le menu pour charger les prévisions.
Tapez un montant dans une ligne ; les autres le montrent converti.|Haut et bas changent de ligne, # tape la virgule, Effacer efface.|Le menu choisit les devises et actualise les taux.



Plus
Météo
%x chargements utilisés



Mis à jour : jamais

Version complète


Autres jours







L'accès au réseau a été refusé. Autorisez-le dans les réglages du téléphone.

Version d'essai
Les chargements de cet essai
sont épuisés.
La version complète charge
sans limite.


Langue
Dim
Lun
Mar
Mer
Jeu
Ven
Sam
janv
févr
mars
avr
mai
juin
juil
août
sept
oct
nov
déc
Ensoleillé
Éclaircies
Nuageux
Pluie
Averses
Orages
Neige
Brouillard
