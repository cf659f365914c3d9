/* REXX ------------------------------------------------------------ */
/* Deployment: carries out the action dataset written by the plug-in */
/* (DatasetRecordsWriter), one record TYPE;ACTION;SOURCE;TARGET;MEMBER */
/*   SEQ;UPDATE  copy sequential SOURCE into TARGET                  */
/*   PDS;UPDATE  copy every member of SOURCE into TARGET, replacing  */
/*   SEQ;DELETE  delete TARGET                                       */
/*   PDS;DELETE  delete member MEMBER of TARGET                      */
/* Ends with the highest return code of all actions.                 */
/* ----------------------------------------------------------------- */
parse arg actionDsn
actionDsn = strip(strip(actionDsn), 'B', "'")
address TSO
maxrc = 0
"ALLOC FI(ACTIONS) DA('"actionDsn"') SHR REUSE"
if rc <> 0 then do
  say 'Cannot allocate action dataset' actionDsn 'RC='rc
  exit 12
end
"EXECIO * DISKR ACTIONS (STEM rec. FINIS"
"FREE FI(ACTIONS)"
do i = 1 to rec.0
  parse var rec.i type ';' action ';' source ';' target ';' member
  type = strip(type); action = strip(action); source = strip(source)
  target = strip(target); member = strip(member)
  select
    when type = 'SEQ' & action = 'DELETE' then
      call run "DELETE '"target"'"
    when type = 'PDS' & action = 'DELETE' then
      call run "DELETE '"target"("member")'"
    when type = 'SEQ' & action = 'UPDATE' then
      call copySeq source, target
    when type = 'PDS' & action = 'UPDATE' then
      call copyPds source, target
    otherwise do
      say 'Unknown action record:' strip(rec.i)
      call setrc 8
    end
  end
end
say 'Deployment ended with RC='maxrc
exit maxrc

run: procedure expose maxrc
  parse arg command
  say command
  command
  call setrc rc
  return

setrc: procedure expose maxrc
  parse arg code
  if code > maxrc then maxrc = code
  return

copySeq: procedure expose maxrc
  parse arg source, target
  say 'Copy' source 'to' target
  "ALLOC FI(SYSUT1) DA('"source"') SHR REUSE"
  "ALLOC FI(SYSUT2) DA('"target"') OLD REUSE"
  "EXECIO * DISKR SYSUT1 (STEM data. FINIS"
  "EXECIO * DISKW SYSUT2 (STEM data. FINIS"
  call setrc rc
  "FREE FI(SYSUT1 SYSUT2)"
  return

copyPds: procedure expose maxrc
  parse arg source, target
  say 'Copy members of' source 'to' target
  "ALLOC FI(SYSUT1) DA('"source"') SHR REUSE"
  "ALLOC FI(SYSUT2) DA('"target"') SHR REUSE"
  "ALLOC FI(SYSPRINT) DUMMY REUSE"
  "ALLOC FI(SYSIN) NEW REUSE UNIT(SYSALLDA) SPACE(1,1) TRACKS",
    "RECFM(F B) LRECL(80) BLKSIZE(800)"
  card.1 = ' COPY OUTDD=SYSUT2,INDD=((SYSUT1,R))'
  "EXECIO 1 DISKW SYSIN (STEM card. FINIS"
  "CALL *(IEBCOPY)"
  call setrc rc
  "FREE FI(SYSUT1 SYSUT2 SYSPRINT SYSIN)"
  return
