..
















Options
13:45
1:45 PM
13.45
01:45 PM
1.45 PM
31.12.
12/31
31 Dec
Dec 31
31/12

Choose city
Clock cities

Home
OK
Cancel

Back
Exit
About
World Clock %Ver|World clocks, weather,|day and night, currencies
Welcome!
Nothing more to load.|Please exit.
Loading texts
Loading cities
Building screens
Setting clocks
Starting
Choose city
Menu
Celsius
Fahrenheit
Update forecasts
More days
Last day



Updated

Update
Later
No forecast stored.
Choose Update forecasts
in the menu.
Cancelled
Loading forecasts
Reading stored data
weather

















City











Update rates
Currency
Point
Comma
As language
Choose currency
Loading rates
Reading stored rates
Update
Time format
Date format
Temperature
Decimal separator
Connecting
Receiving
Saving
Download failed



none
WorldClock/1.5 (MIDP-2.0; CLDC-1.1)




Menu
Help
The big clock shows the time here, the small ones the chosen cities. Choose Clock cities in the menu to set a clock's city; the home clock decides the zone the others are measured from. Left and right change screens.
The map shows where it is day and night now. Up and down or the letter keys choose the city marked by the cross; its clock is shown below the map.
Up and down page through the forecast and change the city; the letter keys jump to a city. Choose Update forecasts in the menu to download new forecasts.
Type an amount in any row; the other rows show it converted.|Up and down change rows, # types the decimal point, Clear deletes.|The menu chooses each row's currency and updates the rates.



More
Weather
%x downloads used



Updated: none

Full version


More days







Network access was refused. Allow it in the phone's settings and try again.

Trial version
The downloads of this trial
are used up.
The full version downloads
without a limit.


Language
Sun
Mon
Tue
Wed
Thu
Fri
Sat
Jan
Feb
Mar
Apr
May
Jun
Jul
Aug
Sep
Oct
Nov
Dec
Sunny
Partly cloudy
Cloudy
Rain
Showers
Thunderstorms
Snow
Fog
