/* REXX ------------------------------------------------------------ */
/* StatsUpdater: sets the ISPF statistics of deployed members from   */
/* the records DATASET;MEMBER;TIMESTAMP;USER written by the plug-in  */
/* (MemberStats). TIMESTAMP is yyyy-mm-ddThh:mm:ss or yyyy/mm/dd     */
/* hh:mm:ss. Ends with the highest return code.                      */
/* ----------------------------------------------------------------- */
parse arg statsDsn
statsDsn = strip(strip(statsDsn), 'B', "'")
maxrc = 0
address TSO "ALLOC FI(STATS) DA('"statsDsn"') SHR REUSE"
if rc <> 0 then do
  say 'Cannot allocate stats dataset' statsDsn 'RC='rc
  exit 12
end
address TSO "EXECIO * DISKR STATS (STEM rec. FINIS"
address TSO "FREE FI(STATS)"
address ISPEXEC
do i = 1 to rec.0
  parse var rec.i dsn ';' member ';' stamp ';' user
  dsn = strip(dsn); member = strip(member); user = strip(user)
  stamp = translate(strip(stamp), '/ ', '-T')
  parse var stamp day time
  parse var time hh ':' mm ':' ss
  "LMINIT DATAID(ID) DATASET('"dsn"') ENQ(SHRW)"
  if rc <> 0 then do
    if rc > maxrc then maxrc = rc
    iterate
  end
  "LMMSTATS DATAID("id") MEMBER("member") USER("user")",
    "MODDATE4("day") MODTIME("hh":"mm") MODSECS("ss")"
  if rc > maxrc then maxrc = rc
  "LMFREE DATAID("id")"
end
say 'Stats update ended with RC='maxrc
exit maxrc
