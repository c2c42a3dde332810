..
















Opciones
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

Elegir ciudad
Ciudades

Local
OK
Cancelar

Atrás
Salir
Acerca de
Reloj mundial %Ver|Relojes, tiempo,|día y noche, divisas
¡Bienvenido!
Nada más que cargar.|Salga, por favor.
Cargando textos
Cargando ciudades
Creando pantallas
Ajustando relojes
Iniciando
Elegir ciudad
Menú
Celsius
Fahrenheit
Actualizar tiempo
Más días
Último día



Actualizado

Actualizar
Más tarde
Sin previsión.
Elija Actualizar tiempo
en el menú.
Cancelado
Cargando previsiones
Leyendo datos
tiempo

















Ciudad











Actualizar cambios
Divisa
Punto
Coma
Según idioma
Elegir divisa
Cargando cambios
Leyendo cambios
Actualizar
Formato de hora
Formato de fecha
Temperatura
Separador decimal
Conectando
Recibiendo
Guardando
Error de descarga



nunca
WorldClock/1.5 (MIDP-2.0; CLDC-1.1)




Menú
Ayuda
El reloj grande muestra la hora local, los pequeños las ciudades elegidas. Elija Ciudades en el menú para cambiar la ciudad de un reloj; el reloj local fija la zona de referencia. Izquierda y derecha cambian de pantalla.
El mapa muestra dónde es de día y de noche. Arriba, abajo o las teclas de letras eligen la ciudad marcada con la cruz; su reloj aparece bajo el mapa.
Arriba y abajo recorren la previsión y cambian de ciudad; las teclas de letras saltan a una ciudad. Elija Actualizar tiempo en el menú para descargar previsiones.
Escriba un importe en una fila; las otras lo muestran convertido.|Arriba y abajo cambian de fila, # pone la coma, Borrar borra.|El menú elige las divisas y actualiza los cambios.



Más
Tiempo
%x descargas usadas



Actualizado: nunca

Versión completa


Más días







Se denegó el acceso a la red. Permítalo en los ajustes del teléfono.

Versión de prueba
Las descargas de esta prueba
se han agotado.
La versión completa descarga
sin límite.


Idioma
Dom
Lun
Mar
Mié
Jue
Vie
Sáb
ene
feb
mar
abr
may
jun
jul
ago
sep
oct
nov
dic
Soleado
Parcialmente nuboso
Nublado
Lluvia
Chubascos
Tormentas
Nieve
Niebla
